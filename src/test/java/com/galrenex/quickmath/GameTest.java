/*
 * Drives MainActivity end to end under Robolectric, one fresh activity per test after Host.prepare
 * has started the local servers, bound the billing service and given every media source a 300 ms
 * length. The helpers act through views found by id or by visible text, then advance the main
 * looper's clock by fixed amounts so that timers, dialogs and sounds settle before anything is
 * read. Answers are given by touching a board cell whose tag is the Boolean wanted. Outcomes are
 * read from TextViews, from the "best-score-" shared preferences, and from what Robolectric's
 * shadows record. Calls follow the app's screens: a mode tile comes before pick() or level(), and
 * level() comes before answer().
 */
package com.galrenex.quickmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilio.widget.PageView;
import com.elrilio.widget.RotateTextView;
import com.galrenex.quickmath.objects.Questions;
import com.galrenex.quickmath.objects.Scores;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's jobs run through MainActivity. com.elrilio.widget is instrumented so that its smooth
 * scroll reads Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elrilio.widget")
public class GameTest {
	/**
	 * Ids of the four answer cells in each board row, in cell order; answer() and the board checks
	 * walk them.
	 */
	static final int[] CELLS = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4 };
	/**
	 * Ids of the four best-score texts in the levels row; BESTS[n] belongs to level n, and level()
	 * clicks its parent.
	 */
	static final int[] BESTS = { R.id.tvBest1, R.id.tvBest2, R.id.tvBest3, R.id.tvBest4 };
	/**
	 * Home tiles in the order the home test expects their names.
	 */
	static final int[] TILES = { R.id.miClassic, R.id.miTimer, R.id.miPro, R.id.miLeaderboards, R.id.miOption, R.id.miMoreApp };
	MainActivity a;
	/**
	 * Every MediaPlayer the app creates, in creation order; sounds() reads the list and empties
	 * it.
	 */
	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void start() throws Exception {
		Host.prepare();
		// The create listener fills players for the whole test, so sound checks see every player,
		// including ones already released.
		ShadowMediaPlayer.setCreateListener((m, s) -> players.add(m));
		launch();
	}

	void launch() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One second of looper time lets startup work run, such as the sign-in whose toast the
		// Play Games test reads.
		idle(1000);
	}

	void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs every task that falls due in that
		// span, so a 100 s idle ends any running countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	View v(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * Option rows are groups whose second child shows the chosen value.
	 */
	String val(int id) {
		return ((TextView) ((ViewGroup) v(id)).getChildAt(1)).getText().toString();
	}

	int screen() {
		// The id of the activity's current screen layout, compared with R.id.layout* values.
		return a.currentScreen.getId();
	}

	/**
	 * Every action is followed by a second of idle so its effects have landed before the next
	 * assert.
	 */
	void click(int id) {
		v(id).performClick();
		idle(1000);
	}

	void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
	}

	/**
	 * Depth-first search for the first TextView whose text equals t exactly; gives null when none
	 * matches.
	 */
	View find(View v, String t) {
		if (v instanceof TextView && t.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), t);
			if (r != null)
				return r;
		}
		return null;
	}

	void clickText(View root, String t) {
		View x = find(root, t);
		// The matching text is often a plain label inside a clickable row, so the walk climbs to
		// the nearest ancestor with a listener; the text must exist and such an ancestor must
		// exist.
		while (!x.hasOnClickListeners())
			x = (View) x.getParent();
		x.performClick();
		idle(1000);
	}

	void pick(int option, String item) {
		click(option);
		// The option's choices appear in the newest dialog, which is searched by item text.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
	}

	ViewGroup rows(int list) {
		// The board's rows sit inside the list's first child.
		return (ViewGroup) ((ViewGroup) v(list)).getChildAt(0);
	}

	void level(int n) {
		((View) rows(R.id.listItems).getChildAt(0).findViewById(BESTS[n]).getParent()).performClick();
		idle(1000);
	}

	/** Touches the right or a wrong cell of a row and gives the row's question. */
	Questions answer(int list, int row, boolean right) {
		// A negative row means the last row; player 2's board is answered there, player 1's at row
		// 0 or 1.
		View r = rows(list).getChildAt(row < 0 ? rows(list).getChildCount() - 1 : row);
		// The row's holder carries the question dealt to it, so the caller can compare sequences.
		Questions q = ((MainActivity.QuestionHolder) r.getTag()).question;
		for (int id : CELLS) {
			View c = r.findViewById(id);
			// Cell tags are Booleans; the boxed right is equal only to the same value, and hidden
			// cells are skipped, since True or false shows only two cells.
			if (c.getVisibility() == View.VISIBLE && c.getTag().equals(right)) {
				// Only a down event is sent; the test relies on the cells answering on touch down.
				c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
				// 400 ms lets the answer's sound play and the next question be dealt.
				idle(400);
				return q;
			}
		}
		// Reached when no visible cell carries the wanted tag.
		throw new AssertionError("no cell");
	}

	Questions answer(boolean right) {
		// Single-player answers go to row 1 of player 1's board.
		return answer(R.id.listItems, 1, right);
	}

	void best(String key, int mode, int score, long time) {
		Scores s = new Scores(mode);
		s.score = score;
		s.time = time;
		// commit writes at once, so the next screen or a relaunch reads the planted best.
		a.getSharedPreferences().edit().putString(key, s.toString()).commit();
	}

	String sounds() {
		StringBuilder b = new StringBuilder();
		for (MediaPlayer m : players)
			b.append(a.getResources().getResourceEntryName(shadowOf(m).getSourceResId())).append(' ');
		players.clear();
		return b.toString().trim();
	}

	String shared() {
		// Shares go through a chooser whose EXTRA_INTENT carries the text; getNextStartedActivity
		// takes the intent off the queue, so each call reads the next share.
		return shadowOf(a).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void homeShowsSixTilesTitleAndBannerAndTheTitleGoesHome() {
		String[] names = { "Classic", "Timer", "Quick", "Leaderboards", "Options", "More games" };
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], text(TILES[i]));
			assertTrue(v(TILES[i]).isShown());
			// 14 is the text size the default font setting gives the tiles; the options test
			// expects 18 after Larger.
			assertEquals(14f, ((TextView) v(TILES[i])).getTextSize(), 0);
		}
		assertEquals(0xff0277bd, ((ColorDrawable) v(R.id.miClassic).getBackground()).getColor());
		assertTrue(v(R.id.layoutTitle).isShown() && v(R.id.layoutAdsBanner).isShown());
		// From both Options and Leaderboards, a click on the title bar must bring the home tiles
		// back.
		for (int id : new int[] { R.id.miOption, R.id.miLeaderboards }) {
			click(id);
			assertFalse(v(R.id.miClassic).isShown());
			click(R.id.layoutTitle);
			assertEquals(R.id.layoutHome, screen());
			assertTrue(v(R.id.miClassic).isShown());
		}
	}

	@Test
	public void modeOpensLevelsWithItsRowsSampleAndStoredBests() {
		// The key's digits are mode, type and level, as the leaderboard cells show: Timer, Answer,
		// Medium.
		best("best-score-121", 1, 30, 60000);
		click(R.id.miTimer);
		assertEquals(R.id.layoutPlayerOption, screen());
		assertEquals("Timer", text(R.id.tvPlayerInfo1));
		// Defaults on first use: Answer type, one player, Random song.
		assertEquals("Timer Answer 1 player Random", val(R.id.optMode) + " " + val(R.id.optType) + " " + val(R.id.optPlayer) + " " + val(R.id.optSong));
		// Answer type shows the sample with "?"; True or false shows a proposed result instead.
		assertEquals("2 + 1 = ?", text(R.id.tvMath));
		View levels = rows(R.id.listItems).getChildAt(0);
		String[] names = { "Easy", "Medium", "Hard", "Very hard" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) levels.findViewById(CELLS[i])).getText().toString());
			// Only Medium has a stored best: 30 points over 60000 ms show as 30 * 10000 / 60000 =
			// 5, the same rule as the Timer result; the other levels show 0.
			assertEquals(i == 1 ? "5" : "0", ((TextView) levels.findViewById(BESTS[i])).getText().toString());
		}
	}

	@Test
	public void optionDialogChoicesAreKeptAcrossARestart() {
		click(R.id.miClassic);
		pick(R.id.optType, "True or false");
		assertEquals("2 + 1 = 4", text(R.id.tvMath));
		pick(R.id.optPlayer, "2 players");
		pick(R.id.optSong, "Jingle Bells");
		// Choosing an item closes the dialog on its own.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A new activity must read the three choices back from storage.
		launch();
		assertEquals("True or false 2 players Jingle Bells", val(R.id.optType) + " " + val(R.id.optPlayer) + " " + val(R.id.optSong));
	}

	@Test
	public void classicDealsNewQuestionsClockingUpToTheLastOne() {
		click(R.id.miClassic);
		level(0);
		// Header at the start: mode with level, answered/total, and elapsed time.
		assertEquals("Classic (Easy) 0/25 0''", text(R.id.tvPlayerInfo1) + " " + text(R.id.tvPlayerInfo2) + " " + text(R.id.tvPlayerInfo3));
		HashSet<Questions> dealt = new HashSet<>();
		for (int i = 0; i < 25; i++) {
			assertEquals(R.id.layoutPlayer1, screen());
			// A false add means a question equal to an earlier one was dealt.
			assertTrue("question " + i + " repeats", dealt.add(answer(true)));
		}
		assertEquals("25/25", text(R.id.tvPlayerInfo2));
		// Elapsed time is written as seconds with three decimals and two apostrophes; 25 answers
		// at 400 ms each take at least ten seconds of looper time.
		assertTrue(text(R.id.tvPlayerInfo3).matches("[1-9]\\d*\\.\\d{3}''"));
		assertEquals(R.id.layoutResult, screen());
	}

	@Test
	public void everyTypeAndLevelDealsItsBoard() {
		click(R.id.miClassic);
		String[] types = { "Tiles", "True or false", "Answer" };
		for (int type = 0; type < 3; type++) {
			pick(R.id.optType, types[type]);
			for (int level = 0; level < 4; level++) {
				level(level);
				View row = rows(R.id.listItems).getChildAt(1);
				Questions q = ((MainActivity.QuestionHolder) row.getTag()).question;
				// Level n deals 25 * (n + 1) questions: 25, 50, 75, 100.
				assertEquals("0/" + (25 * level + 25), text(R.id.tvPlayerInfo2));
				// Tiles keeps the question text hidden; the other two types show it.
				assertEquals(type > 0, v(R.id.tvMath).isShown());
				String cells = "";
				for (int id : CELLS)
					cells += row.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(id)).getText() + "," : "";
				// In Tiles the right cell is marked by a plain colour background.
				if (type == 0)
					assertTrue(((RotateTextView) row.findViewById(CELLS[q.resultIndex])).getBackground() instanceof ColorDrawable);
				// Expected texts of the visible cells: four empty tiles, the two answers FALSE and
				// TRUE, or the question's four numbers.
				assertEquals(type == 0 ? ",,,," : type == 1 ? "FALSE,TRUE," : q.answer[0] + "," + q.answer[1] + "," + q.answer[2] + "," + q.answer[3] + ",", cells);
				if (type == 2)
					assertEquals(q.getMath(2), text(R.id.tvMath));
				// Easy questions keep the operands' sum under 20 and use operator 0 or 1, which
				// QuestionsTest maps to + and -.
				if (level == 0 && type > 0)
					assertTrue(q.num[0] + q.num[1] < 20 && q.operators[0] < 2);
				// Each level is left with back() before the next is dealt.
				back();
			}
		}
	}

	@Test
	public void timerCountsDownScoresUpAndDownAndEndsAtTimeOut() {
		click(R.id.miTimer);
		pick(R.id.optType, "True or false");
		level(1);
		// Timer on Medium counts down from one minute.
		assertEquals("1'00.000''", text(R.id.tvPlayerInfo3));
		// 13 right answers then one wrong leave 12: a right answer adds one point and a wrong one
		// takes one off.
		for (int i = 0; i < 13; i++)
			answer(true);
		answer(false);
		assertEquals("12", text(R.id.tvPlayerInfo2));
		assertEquals(R.id.layoutPlayer1, screen());
		// 100 s runs past the remaining time, so the game must end on its own.
		idle(100000);
		assertEquals(R.id.layoutResult, screen());
		assertEquals("0''", text(R.id.tvPlayerInfo3));
		// The result scales the points to the minute with integer division: 12 * 10000 / 60000 =
		// 2.
		assertEquals(String.valueOf(12 * 10000 / 60000), text(R.id.tvResultScore));
	}

	@Test
	public void quickGivesEachQuestionItsOwnCountdown() {
		click(R.id.miPro);
		pick(R.id.optType, "Tiles");
		level(0);
		// Quick on Easy gives each question half a second.
		assertEquals("0.500''", text(R.id.tvPlayerInfo3));
		answer(true);
		answer(true);
		assertEquals(R.id.layoutPlayer1, screen());
		// Two seconds without an answer end the game; the score is the two right answers.
		idle(2000);
		assertEquals(R.id.layoutResult, screen());
		assertEquals("2", text(R.id.tvResultScore));
		assertEquals(a.getResources().getColor(R.color.red_light), ((ColorDrawable) v(R.id.layoutResult).getBackground()).getColor());
	}

	@Test
	public void twoPlayersShareTheSequenceOnASplitBoard() {
		click(R.id.miClassic);
		pick(R.id.optPlayer, "2 players");
		level(0);
		assertEquals("0/25 0''", text(R.id.tvPlayerInfo22) + " " + text(R.id.tvPlayerInfo23));
		assertTrue(v(R.id.layoutPlayer2).isShown() && v(R.id.layoutPlayer1).isShown());
		assertFalse(v(R.id.layoutAdsBanner).isShown());
		// Player 2's cells are rotated 180 degrees; player 1's board is not checked here.
		assertEquals(180f, ((RotateTextView) rows(R.id.listItems2).getChildAt(0).findViewById(R.id.tv1)).getRotate(), 0);
		assertEquals(text(R.id.tvMath), text(R.id.tvMath2));
		List<Questions> one = new ArrayList<>(), two = new ArrayList<>();
		// Player 2 answers nine at its last row while player 1 waits at 0''.
		for (int i = 0; i < 9; i++)
			two.add(answer(R.id.listItems2, -1, true));
		assertTrue(text(R.id.tvPlayerInfo23).matches("\\d\\.\\d{3}''"));
		assertEquals("9/25", text(R.id.tvPlayerInfo22));
		assertEquals("0''", text(R.id.tvPlayerInfo3));
		for (int i = 0; i < 9; i++)
			one.add(answer(R.id.listItems, 0, true));
		// Both players are dealt the same questions in the same order, and the nine are all
		// different.
		assertEquals(two, one);
		assertEquals(9, new HashSet<>(one).size());
		// One wrong answer from player 1 ends the game, and both results and player labels show.
		answer(R.id.listItems, 0, false);
		idle(1000);
		assertEquals(R.id.layoutResult, screen());
		assertTrue(v(R.id.tvResultScore).isShown() && v(R.id.tvResultScore2).isShown() && v(R.id.tvResultPlayer1).isShown());
	}

	@Test
	public void twoPlayerTimerScoresBothPlayersByOneRule() {
		click(R.id.miTimer);
		pick(R.id.optPlayer, "2 players");
		level(0);
		// Each player gets four right answers and one wrong, alternating turns.
		for (int i = 0; i < 5; i++) {
			answer(R.id.listItems, 0, i < 4);
			answer(R.id.listItems2, -1, i < 4);
		}
		// 4 - 1 = 3 for each player, the same rule as the one-player Timer.
		assertEquals("3 3", text(R.id.tvPlayerInfo2) + " " + text(R.id.tvPlayerInfo22));
	}

	@Test
	public void twoPlayerResultRanksTheWinnerAgainstTheBest() {
		// Quick, Answer, Easy holds a best of 2.
		best("best-score-220", 2, 2, 0);
		click(R.id.miPro);
		pick(R.id.optPlayer, "2 players");
		level(0);
		answer(R.id.listItems, 0, false);
		idle(1000);
		// An immediate wrong from player 1 gives 0 to 1, below the stored 2, so there is no new
		// best and the second best line stays hidden.
		assertEquals("0 1 Best: 2", text(R.id.tvResultScore) + " " + text(R.id.tvResultScore2) + " " + text(R.id.tvResultBest));
		assertFalse(v(R.id.tvResultBest2).isShown());
		click(R.id.btnReplay);
		level(0);
		answer(R.id.listItems, 0, true);
		answer(R.id.listItems, 0, true);
		answer(R.id.listItems2, -1, false);
		idle(1000);
		// After replay, two right answers from player 1 and a wrong one from player 2 give 3 to 0;
		// 3 beats 2, so the best becomes 3.
		assertEquals("3 0 New best! Best: 3", text(R.id.tvResultScore) + " " + text(R.id.tvResultScore2) + " " + text(R.id.tvResultBest) + " " + text(R.id.tvResultBest2));
		assertTrue(v(R.id.tvResultBest2).isShown());
	}

	@Test
	public void soundsFollowTheSongInstrumentAndMenuScale() {
		for (int i = 0; i < 4; i++) {
			click(R.id.miOption);
			click(R.id.optBack);
		}
		click(R.id.miClassic);
		// Four of the players created so far must be released (state END).
		assertEquals(4, players.stream().filter(m -> shadowOf(m).getState() == ShadowMediaPlayer.State.END).count());
		// The menu sounds played so far, named by their raw resources in order.
		assertEquals("aad4 aae4 aaf4 aag4 aaa4 aab4 aac5 aac5 aab4", sounds());
		pick(R.id.optSong, "Happy Birthday");
		level(0);
		sounds();
		answer(true);
		answer(true);
		// With a chosen song, each right answer plays the song's next note; here both are named
		// aac4.
		assertEquals("aac4 aac4", sounds());
		answer(false);
		idle(1000);
		// A wrong answer plays one note resource, then alose twice.
		assertTrue(sounds().matches("aa[a-g]\\d alose alose"));
		click(R.id.btnExit);
		click(R.id.miOption);
		pick(R.id.optSound, "Synth");
		click(R.id.optBack);
		click(R.id.miTimer);
		level(0);
		sounds();
		answer(true);
		// 40 s is enough for the Timer Easy game to end; with Synth the right answer plays asc4,
		// and the end plays aclaps.
		idle(40000);
		assertEquals("asc4 aclaps", sounds());
		click(R.id.btnExit);
		click(R.id.miOption);
		// sounds() drops the players from the options dialog; with Off the game that follows must
		// create none.
		pick(R.id.optSound, "Off");
		sounds();
		click(R.id.optBack);
		click(R.id.miClassic);
		level(0);
		answer(true);
		answer(false);
		idle(1000);
		assertEquals("", sounds());
	}

	@Test
	public void resultShowsScoreBestShareReplayAndExit() {
		click(R.id.miClassic);
		level(0);
		for (int i = 0; i < 25; i++)
			answer(true);
		// Key 020 holds the Classic, Answer, Easy best; 25 right answers are stored as 325 points
		// together with their time.
		Scores best = new Scores(a.getSharedPreferences().getString("best-score-020", ""));
		assertEquals(325, best.score);
		// Shown score is points per second: (int) (325f / time * 1000); at 8400 ms this is 38.
		String average = String.valueOf((int) ((float) 325 / best.time * 1000));
		assertEquals(average + " New best!", text(R.id.tvResultScore) + " " + text(R.id.tvResultBest));
		assertEquals(a.getResources().getColor(R.color.green_dark), ((ColorDrawable) v(R.id.layoutResult).getBackground()).getColor());
		click(R.id.btnShare);
		// The share text ends with the mode, type with level, and score lines joined by CRLF.
		assertTrue(shared().endsWith("Mode: Classic\r\nType (Easy): Answer\r\nScore: " + average));
		click(R.id.btnReplay);
		assertEquals(R.id.layoutPlayerOption, screen());
		assertTrue(v(R.id.layoutPlayerOption_option_panel).isShown());
		// Back on the levels row, Easy now shows that average as its best.
		assertEquals(average, ((TextView) rows(R.id.listItems).getChildAt(0).findViewById(R.id.tvBest1)).getText().toString());
		level(0);
		answer(true);
		answer(false);
		idle(1000);
		// A weaker game shows only the stored best, without the new-best line.
		assertEquals("Best: " + average, text(R.id.tvResultBest));
		click(R.id.btnExit);
		assertEquals(R.id.layoutHome, screen());
	}

	View page(int mode) {
		// Each leaderboard fragment belongs to one game mode; null if none has that mode.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (((MainActivity.MyFragment) f).gameMode == mode)
				return f.getView();
		return null;
	}

	String cell(int mode, int type, int level) {
		// In a page, child 0 holds one row per type; row child 0 is the type label, and child
		// level + 1 is a level cell whose second child holds the value.
		ViewGroup cell = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) page(mode)).getChildAt(0)).getChildAt(type)).getChildAt(level + 1);
		return ((TextView) cell.getChildAt(1)).getText().toString();
	}

	@Test
	public void leaderboardsPageTheLocalBestsAndShareResetAndOpenThem() {
		// Bests for Classic Answer Easy (325 in 8400 ms), Timer Tiles Medium (12) and Quick Answer
		// Very hard (9).
		best("best-score-020", 0, 325, 8400);
		best("best-score-101", 1, 12, 60000);
		best("best-score-223", 2, 9, 0);
		click(R.id.miLeaderboards);
		assertEquals(R.id.layoutLeaderboards, screen());
		PageView pager = (PageView) v(R.id.leaderboardTabView);
		assertEquals("CLASSIC TIMER QUICK", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
		// Classic cells show the best time, 8400 ms as 8.400''; a level never played shows 0''.
		assertEquals("8.400'' 0''", cell(0, 2, 0) + " " + cell(0, 0, 0));
		assertEquals("Tiles", ((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) page(0)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString());
		// The Timer cell shows the stored 12, while the share list below shows it scaled, 12 *
		// 10000 / 60000 = 2.
		assertEquals("12", cell(1, 0, 1));
		((ViewGroup) ((ViewGroup) ((ViewGroup) page(0)).getChildAt(0)).getChildAt(2)).getChildAt(1).performClick();
		// Clicking a Classic Answer cell starts the leaderboard screen for a result with that
		// level's leaderboard id.
		assertEquals(a.getString(R.string.leaderboard_classic_answer_easy), shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
		pager.setCurrentItem(2);
		// The idle lets the pager's scroll to the Quick page finish before the page is read.
		idle(1000);
		assertEquals("9", cell(2, 2, 3));
		click(R.id.divleaderboard);
		clickText(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), "Share");
		String list = shared();
		// Classic Answer Easy is shared as 325 / 8400 * 1000 = 38, and an empty Tiles Easy as 0.
		assertTrue(list.contains("Mode: Classic\r\n\tType: Tiles\r\n\t\tEasy: 0\r\n") && list.contains("Type: Answer\r\n\t\tEasy: 38\r\n"));
		assertTrue(list.contains("Mode: Timer\r\n\tType: Tiles\r\n\t\tEasy: 0\r\n\t\tMedium: 2\r\n"));
		click(R.id.divleaderboard);
		clickText(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), "Reset");
		// The dialog's yes button uses the string resource id as its view id.
		ShadowDialog.getLatestDialog().findViewById(R.string.YES).performClick();
		idle(1000);
		// Reset leaves keys holding an empty string instead of removing them, and the cells go
		// back to 0''.
		assertEquals("", a.getSharedPreferences().getString("best-score-101", null));
		assertEquals("0''", cell(0, 2, 0));
	}

	@Test
	public void optionsChangeAdsThemeSoundLanguageFontAndStartLibraryActions() {
		View ads = v(R.id.layoutAdsBanner);
		ViewGroup holder = (ViewGroup) ads.getParent();
		click(R.id.miOption);
		// The banner starts at the bottom, index 1 in its parent; Top moves it to index 0.
		assertEquals("Bottom 1", val(R.id.optAds) + " " + holder.indexOfChild(ads));
		pick(R.id.optAds, "Top");
		assertEquals(0, holder.indexOfChild(ads));
		pick(R.id.optTheme, "Black");
		assertEquals(0xff000000, ((ColorDrawable) v(R.id.miClassic).getBackground()).getColor());
		pick(R.id.optSound, "Synth");
		pick(R.id.optFontSize, "Larger");
		// Larger raises the tile text from 14 to 18.
		assertEquals(18f, ((TextView) v(R.id.miClassic)).getTextSize(), 0);
		pick(R.id.optLanguage, "Tiếng Việt");
		assertEquals("Cổ điển", text(R.id.miClassic));
		pick(R.id.optLanguage, "Bahasa Indonesia");
		assertEquals("Klasik", text(R.id.miClassic));
		pick(R.id.optLanguage, "English");
		assertEquals("Classic Black Synth Larger", text(R.id.miClassic) + " " + val(R.id.optTheme) + " " + val(R.id.optSound) + " " + val(R.id.optFontSize));
		View name = ((ViewGroup) v(R.id.optGooglePlus)).getChildAt(1);
		v(R.id.optGooglePlus).performClick();
		// Sign-in completes only after looper time passes: directly after the click the client is
		// not connected and the name is hidden.
		assertFalse(name.isShown() || MainActivity.mGoogleApiClient.isConnected());
		idle(1000);
		assertTrue(name.isShown() && MainActivity.mGoogleApiClient.isConnected());
		assertEquals("Player", val(R.id.optGooglePlus));
		click(R.id.optFeedback);
		Dialog feedback = ShadowDialog.getLatestDialog();
		assertTrue(feedback.isShowing());
		feedback.dismiss();
		click(R.id.optShareApp);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		click(R.id.optAboutApp);
		// About opens the app's store page, and More games a store search.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://details?id="));
		click(R.id.optBack);
		click(R.id.miMoreApp);
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://search?q="));
	}

	/**
	 * The buffer is a one-element array so the result callback in steps() can fill it; sums the
	 * current steps of every achievement whose id is one of the given string resources.
	 */
	int steps(AchievementBuffer[] buffer, int... ids) {
		int n = 0;
		for (int id : ids)
			for (int i = 0; i < buffer[0].getCount(); i++)
				if (buffer[0].get(i).getAchievementId().equals(a.getString(id)))
					n += buffer[0].get(i).getCurrentSteps();
		return n;
	}

	int[] steps() {
		AchievementBuffer[] b = new AchievementBuffer[1];
		// The load is answered through a callback, so the idle below must give it time to run, or
		// b[0] is still null.
		Games.Achievements.load(MainActivity.mGoogleApiClient, false).setResultCallback(r -> b[0] = r.getAchievements());
		idle(10);
		// Six groups in order: Classic plays, Timer plays, Answer type, True or false type, Easy
		// level, Medium level.
		return new int[] {
			steps(b, R.string.achievement_play_classic_mode_10_times, R.string.achievement_play_classic_mode_100_times),
			steps(b, R.string.achievement_play_timer_mode_10_times, R.string.achievement_play_timer_mode_100_times),
			steps(b, R.string.achievement_play_answer_type_25_times, R.string.achievement_play_answer_type_250_times, R.string.achievement_play_answer_type_2500_times),
			steps(b, R.string.achievement_play_truefalse_type_20_times, R.string.achievement_play_truefalse_type_200_times, R.string.achievement_play_truefalse_type_2000_times),
			steps(b, R.string.achievement_play_easy_level_30_times, R.string.achievement_play_easy_level_300_times, R.string.achievement_play_easy_level_3000_times),
			steps(b, R.string.achievement_play_medium_level_35_times, R.string.achievement_play_medium_level_350_times, R.string.achievement_play_medium_level_3500_times),
		};
	}

	@Test
	public void playGamesSignsInThenTakesTheScoreAndTheGamesAchievements() {
		assertEquals("Welcome, Player", ShadowToast.getTextOfLatestToast());
		assertEquals("Player", val(R.id.optGooglePlus));
		// Clears the recorded leaderboard submissions so the get below sees only this game's.
		Games.Leaderboards.scores.clear();
		int[] before = steps();
		click(R.id.miClassic);
		level(0);
		answer(true);
		answer(false);
		idle(1000);
		assertEquals(Long.valueOf(text(R.id.tvResultScore)), Games.Leaderboards.scores.get(a.getString(R.string.leaderboard_classic_answer_easy)));
		int[] after = steps();
		// One Classic Answer Easy game adds one step to the Classic, Answer and Easy groups and
		// none to the others.
		int[] expected = { 1, 0, 1, 0, 1, 0 };
		for (int i = 0; i < 6; i++)
			assertEquals("achievement group " + i, expected[i], after[i] - before[i]);
	}

	@Test
	public void backKeyLeavesEachScreenAsSetOut() {
		click(R.id.miTimer);
		pick(R.id.optPlayer, "2 players");
		level(0);
		answer(R.id.listItems2, -1, true);
		// In a two-player game, back returns to the player options; even after 40 s no result
		// screen appears.
		back();
		idle(40000);
		assertEquals(R.id.layoutPlayerOption, screen());
		assertTrue(v(R.id.layoutPlayerOption_option_panel).isShown() && v(R.id.layoutAdsBanner).isShown());
		pick(R.id.optPlayer, "1 player");
		level(0);
		answer(true);
		// In a one-player game, back shows the result, a second back goes home, and a third asks
		// to exit.
		back();
		assertEquals(R.id.layoutResult, screen());
		back();
		assertEquals(R.id.layoutHome, screen());
		back();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing() && find(exit.getWindow().getDecorView(), "Do you want to exit?") != null);
		// Yes in the exit dialog finishes the activity.
		exit.findViewById(R.string.YES).performClick();
		assertTrue(a.isFinishing());
	}
}
