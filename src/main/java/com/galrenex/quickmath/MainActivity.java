/*
 * Runs a mental-arithmetic game in one Activity whose home menu, options, level picker, play area,
 * result panel and leaderboard tabs are sibling layouts swapped by switchScreen with slide
 * animations. A level tap calls startGame, which fills rows of QuestionHolder views from a
 * question list shared by both players and grown on demand. Each touch on the active row goes
 * through onAnswer, or onAnswer2 for the upside-down second player: it scores the answer, scrolls
 * one row and recycles the row that left the view. Clocks are Runnables re-posted every 10 ms on a
 * single Handler, and the result screen is reached only through stopGame, either directly or after
 * the 700 ms delay of postStopGame. Settings and best scores are kept in shared preferences, and a
 * Play Games client connected in onStart receives scores and achievement increments.
 */
package com.galrenex.quickmath;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;
import com.galrenex.quickmath.objects.Questions;
import com.galrenex.quickmath.objects.Scores;
import com.elrilio.Color;
import com.elrilio.Converter;
import com.elrilio.Environment;
import com.elrilio.StringHelper;
import com.elrilio.app.BaseActivity;
import com.elrilio.app.MenuBar;
import com.elrilio.app.MenuBarItem;
import com.elrilio.app.MenuThemes;
import com.elrilio.app.RenApp;
import com.elrilio.app.ThemeConfig;
import com.elrilio.dialog.Alert;
import com.elrilio.dialog.BaseDialog;
import com.elrilio.io.File;
import com.elrilio.widget.DropdownImageView;
import com.elrilio.widget.PageView;
import com.elrilio.widget.PageViewStateAdapter;
import com.elrilio.widget.RotateTextView;
import com.elrilio.widget.SmoothScrollView;
import com.elrilio.widget.ViewHelper;
import com.elrilio.widget.pageview.indicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends BaseActivity {
	
	/**
	 * When true, each non-title-only row shows its math text in the row header, and caught
	 * exceptions and Play Games steps are reported through alerts and toasts.
	 */
	public static boolean TEST = false;
	
	/**
	 * Looked up with getGameModeIndex(), which returns 0 for classic, 1 for timer and 2 for the
	 * quick mode, to build leaderboard resource names.
	 */
	public final static String[] GAME_MODES = {
		"classic",
		"timer",
		"quick",
		"effect"
	};
	
	/**
	 * Kept in the same order as the GAME_TYPE_* constants, so gameType can index it directly when
	 * a leaderboard resource name is built.
	 */
	public final static String[] GAME_TYPE = {
		"title",
		"truefalse",
		"answer"
	};
	
	/**
	 * Indexed by gameLevel (0 to 3); for example level 2 with mode index 1 and type 2 yields the
	 * resource name "leaderboard_timer_answer_hard".
	 */
	public final static String[] GAME_LEVEL = {
		"easy",
		"medium",
		"hard",
		"verry_hard",
	};
	
	/**
	 * Each row lists screens in forward order for one menu path; isNextScreen uses the order to
	 * decide whether a change moves forward or back, which sets stacking order in switchScreen.
	 */
	static final int sequenceScreen[][] = {
		{R.id.layoutHome, R.id.layoutPlayerOption, R.id.layoutPlayer1, R.id.layoutResult },
		{R.id.layoutHome, R.id.layoutLeaderboards },
		{R.id.layoutHome, R.id.layoutOptions },
	};
	
	/**
	 * Number of answers that ends a classic game at each level; the same value is the maximum of
	 * the classic progress bars and the denominator shown in "0/25".
	 */
	static final int[] GAME_LEVEL_QUESTIONS = {
		25, 50, 75, 100
	};
	
	/**
	 * Seconds allowed for a whole timer-mode game per level; startGame multiplies by 1000, so easy
	 * starts the countdown at 30000 ms.
	 */
	static final int[] GAME_LEVEL_TIMES = {
		30, 60, 90, 120
	};
	
	/**
	 * Milliseconds per question in the quick mode when the type is title-only; the other types get
	 * a fixed 1000 ms per question.
	 */
	static final int[] GAME_PRO_TITLE_TIMES = {
		500, 400, 300, 200
	};	
	
	/**
	 * A best-score key appends mode index, type and level as digits: classic (0), answer type (2)
	 * and medium (1) give "best-score-021".
	 */
	public static final String KEY_GAME_BEST = "best-score-";
	public static final String KEY_OPT_THEME = "game-theme";
	public static final String KEY_OPT_TYPE = "game-type";
	public static final String KEY_OPT_ADS = "game-ads";
	public static final String KEY_OPT_SOUND = "game-sound";
	public static final String KEY_OPT_SONG = "game-song";
	public static final String KEY_OPT_LANGUAGE = "game-language";
	public static final String KEY_OPT_FONT = "game-font";
	public static final String KEY_OPT_PLAYER = "game-player";
	
	/**
	 * Theme indexes match the entries of the LB_OPT_THEMES array chosen in the options dialog;
	 * only the black value is tested against elsewhere, every other value gets the holo styling.
	 */
	public static final int 
			GAME_THEME_BLACK = 0,
			GAME_THEME_HOLO = 1,
			GAME_THEME_CUSTOM = 2;

	/**
	 * Type values double as indexes into GAME_TYPE and LB_OPT_TYPES, and setQuestion branches on
	 * them to decide what a row's four cells show.
	 */
	public static final int
			GAME_TYPE_TITLE_ONLY = 0,
			GAME_TYPE_BOOL = 1,
			GAME_TYPE_ANSWER = 2;
	
	public static final int
			GAME_PLAYER_SINGLE = 0,
			GAME_PLAYER_MULTI = 1;
	
	/**
	 * NONE mutes all note playback; each other value selects an eight-note scale and a
	 * raw-resource prefix in setGameSound.
	 */
	public static final int
			GAME_SOUND_NONE = 0,
			GAME_SOUND_ACOUSTIC = 1,
			GAME_SOUND_BRIGHT = 2,
			GAME_SOUND_SYNTH = 3;
	
	/**
	 * fontSizeOf maps these to 10 + 2 × index sp, so FONT_SMALLEST is 10 sp and FONT_LARGER is 18
	 * sp.
	 */
	public static final int 
			FONT_SMALLEST = 0,
			FONT_SMALL = 1,
			FONT_MEDIUM = 2,
			FONT_LARGE = 3,
			FONT_LARGER = 4;
	
	/**
	 * Level-picker row: the four answer cells of QuestionHolder show the level names, and a
	 * sibling text in each cell's parent shows the best average for that level.
	 */
	public class LevelHolder extends QuestionHolder {
		
		public TextView tvBest1;
		public TextView tvBest2;
		public TextView tvBest3;
		public TextView tvBest4;
		
		public LevelHolder(Context ctx, int gameTheme, int gameType) {
			// The list_level_item layout must hold the ids that setView reads, the header, four
			// dividers and tv1 to tv4, because setView changes the dividers' layout params.
			super(LayoutInflater.from(ctx).inflate(R.layout.list_level_item, null), gameTheme, gameType);
			tvBest1 = (TextView) view.findViewById(R.id.tvBest1);
			tvBest2 = (TextView) view.findViewById(R.id.tvBest2);
			tvBest3 = (TextView) view.findViewById(R.id.tvBest3);
			tvBest4 = (TextView) view.findViewById(R.id.tvBest4);
			
			((ViewGroup)tvBest1.getParent()).setBackgroundResource(gameTheme == GAME_THEME_BLACK ? R.drawable.bg_black_answer_selector : R.drawable.bg_holo_answer_selector);
			((ViewGroup)tvBest2.getParent()).setBackgroundResource(gameTheme == GAME_THEME_BLACK ? R.drawable.bg_black_answer_selector : R.drawable.bg_holo_answer_selector);
			((ViewGroup)tvBest3.getParent()).setBackgroundResource(gameTheme == GAME_THEME_BLACK ? R.drawable.bg_black_answer_selector : R.drawable.bg_holo_answer_selector);
			((ViewGroup)tvBest4.getParent()).setBackgroundResource(gameTheme == GAME_THEME_BLACK ? R.drawable.bg_black_answer_selector : R.drawable.bg_holo_answer_selector);			
		}
		
		public void setAllBestText(String text) {
			tvBest1.setText(text);
			tvBest2.setText(text);
			tvBest3.setText(text);
			tvBest4.setText(text);
		}
		
		/**
		 * The listener goes on each cell's parent, so mOnLevelClickListener receives the parent
		 * and reads its child 0 as the level label.
		 */
		public void setOnClickListener(View.OnClickListener listener) {
			((ViewGroup)tvBest1.getParent()).setOnClickListener(listener);
			((ViewGroup)tvBest2.getParent()).setOnClickListener(listener);
			((ViewGroup)tvBest3.getParent()).setOnClickListener(listener);
			((ViewGroup)tvBest4.getParent()).setOnClickListener(listener);
		}
		
		public void setAllTextColor(ColorStateList colors) {
			tvBest1.setTextColor(colors);
			tvBest2.setTextColor(colors);
			tvBest3.setTextColor(colors);
			tvBest4.setTextColor(colors);
		}
		
	}
	/**
	 * One row of the game list: an optional header, a horizontal divider, three vertical dividers
	 * and four answer cells; the holder stores itself as the row view's tag so list code can get
	 * it back from a child view.
	 */
	public static class QuestionHolder {
		public View view;
		
		int gameTheme;
		int gameType;
		Context ctx;
		public RotateTextView tvQuestionHeader;
		
		/**
		 * d is the horizontal divider and d1 to d3 the vertical ones between cells; setView forces
		 * them to a 1-pixel thickness whatever the screen density.
		 */
		public View d;
		public View d1;
		public View d2;
		public View d3;

		public RotateTextView tv1;
		public RotateTextView tv2;
		public RotateTextView tv3;
		public RotateTextView tv4;
		/**
		 * Same order as tv1 to tv4, so tvs[question.resultIndex] is the cell holding the correct
		 * answer.
		 */
		public RotateTextView[] tvs;
		
		/**
		 * Null for an empty row, as used for the blank first row in single player, for rows
		 * already answered and for green filler rows near the end of a classic game.
		 */
		public Questions question;
		
		public static QuestionHolder newInstance(Context ctx, int gameTheme, int gameType) {
			return new QuestionHolder(ctx, gameTheme, gameType);
		}
		
		public static QuestionHolder newInstance(View v, int gameTheme, int gameType) {
			return new QuestionHolder(v, gameTheme, gameType);
		}

		/**
		 * Inflated without a parent, so width and height come from the addView calls that place
		 * the row in a list.
		 */
		public QuestionHolder(Context ctx, int gameTheme, int gameType) {
			this.ctx = ctx;
			this.gameTheme = gameTheme;
			this.gameType = gameType;
			setView((ViewGroup)LayoutInflater.from(ctx).inflate(R.layout.list_item, null));
		}
		
		public QuestionHolder(View v, int gameTheme, int gameType) {
			this.ctx = v.getContext();
			this.gameTheme = gameTheme;
			this.gameType = gameType;
			setView(v);
		}
		private void setView(View view) {
			this.view = view;
			// onAnswer, onAnswer2 and the scroll end listeners recover the holder from a child
			// view's tag; without this tag those casts would fail.
			view.setTag(this);
			tvQuestionHeader =  (RotateTextView)view.findViewById(R.id.tvQuestionHeader);
			d = view.findViewById(R.id.divider);
			d1 = view.findViewById(R.id.divider1);
			d2 = view.findViewById(R.id.divider2);
			d3 = view.findViewById(R.id.divider3);
			
			d.getLayoutParams().height = 1;
			d1.getLayoutParams().width = 1;
			d2.getLayoutParams().width = 1;
			d3.getLayoutParams().width = 1;
			tv1 = (RotateTextView)view.findViewById(R.id.tv1);
			tv2 = (RotateTextView)view.findViewById(R.id.tv2);
			tv3 = (RotateTextView)view.findViewById(R.id.tv3);
			tv4 = (RotateTextView)view.findViewById(R.id.tv4);
			tvs = new RotateTextView[] {
				tv1, tv2, tv3, tv4
			};
		}
		
		/**
		 * Only the active row of each list has a touch listener at a time; passing null takes
		 * answering away from a row.
		 */
		public void setOnTouchListener(android.view.View.OnTouchListener listener) {
			tv1.setOnTouchListener(listener);
			tv2.setOnTouchListener(listener);
			tv3.setOnTouchListener(listener);
			tv4.setOnTouchListener(listener);
		}
		
		/**
		 * Sets the background of each cell's parent; setClickable sets the cells' own backgrounds,
		 * so a row has two background layers.
		 */
		public void setAllBackground(int resId) {
			((View)tv1.getParent()).setBackgroundResource(resId);
			((View)tv2.getParent()).setBackgroundResource(resId);
			((View)tv3.getParent()).setBackgroundResource(resId);
			((View)tv4.getParent()).setBackgroundResource(resId);
		}
		
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")		
		public void setAllRotation(float rotation) {
			tv1.setRotate(rotation);
			tv2.setRotate(rotation);
			tv3.setRotate(rotation);
			tv4.setRotate(rotation);
			tvQuestionHeader.setRotate(rotation);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvQuestionHeader.getLayoutParams();

			if(rotation != 180) {
				// RelativeLayout.LayoutParams.removeRule exists only from API 17, so older
				// versions only add the new alignment rules.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
				}
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);	
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);	
			
			} else {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);	
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);	
			}
			// The layout params were changed in place, so a new layout pass is needed for the
			// header to move.
			view.requestLayout();
		}
		
		public void setAllText(String text) {
			tv1.setText(text);
			tv2.setText(text);
			tv3.setText(text);
			tv4.setText(text);
		}
		
		public void setAllSelected(boolean selected) {
			tv1.setSelected(selected);
			tv2.setSelected(selected);
			tv3.setSelected(selected);
			tv4.setSelected(selected);
		}
		
		public void setAllDividerVisibility(int visibility) {
			d.setVisibility(visibility);
			d1.setVisibility(visibility);
			d2.setVisibility(visibility);
			d3.setVisibility(visibility);
		}
		
		public void setAllTextVisibility(int visibility) {
			tv1.setVisibility(visibility);
			tv2.setVisibility(visibility);
			tv3.setVisibility(visibility);
			tv4.setVisibility(visibility);
		}
		
		public void setAllTextColor(int color) {
			tv1.setTextColor(color);
			tv2.setTextColor(color);
			tv3.setTextColor(color);
			tv4.setTextColor(color);
		}
		
		/**
		 * Resets the row for a new question or for empty state: drops the touch listener, clears
		 * selection and backgrounds, then fills the cells by game type and tags each cell as
		 * correct or not; it ends with the row not answerable.
		 */
		public void setQuestion(Questions q) {
			this.question = q;
			setOnTouchListener(null);
			setAllSelected(false);
			setAllBackground(R.drawable.bg_red_answer_selector);
			d.setVisibility( q == null ? View.GONE : View.VISIBLE );
			
			if(tvQuestionHeader != null) {
				// The header shows only in TEST mode, for a non-title-only type and a non-null
				// question; otherwise it is GONE.
				tvQuestionHeader.setText(q == null ? "" : question.getMath(gameType));
				tvQuestionHeader.setVisibility((gameType == GAME_TYPE_TITLE_ONLY || !TEST) || q == null ? View.GONE : View.VISIBLE);
			}
			
			switch(gameType) {
			// Title-only rows carry no text: the correct cell is picked out only by its
			// background, which setClickable chooses.
			case GAME_TYPE_TITLE_ONLY:
				setAllDividerVisibility(View.VISIBLE);
				setAllTextVisibility(View.VISIBLE);
				setAllText("");
				break;
			// True/false rows use only the first two cells, tv1 for FALSE and tv2 for TRUE, so tv1
			// counts as correct when resultIndex is 0 and tv2 when it is 1.
			case GAME_TYPE_BOOL:
				setAllBackground(R.color.white);
				d.setVisibility(View.VISIBLE);
				d1.setVisibility(View.VISIBLE);
				d2.setVisibility(View.GONE);
				d3.setVisibility(View.GONE);
				Resources res = tv1.getResources();
				tv1.setText(q == null ?  "" : res.getString(R.string.FAlSE));
				tv2.setText(q == null ? "" : res.getString(R.string.TRUE));
				tv1.setVisibility(q == null ?  View.GONE : View.VISIBLE);
				tv2.setVisibility(q == null ?  View.GONE : View.VISIBLE);
				tv3.setVisibility(View.GONE);
				tv4.setVisibility(View.GONE);
				break;
			// Answer-type rows show four numbers from question.answer, so a question of this type
			// needs at least four answers.
			default:
				setAllBackground(R.color.white);
				setAllDividerVisibility(View.VISIBLE);
				setAllTextVisibility(View.VISIBLE);				
				tv1.setText(q == null ? "" : String.valueOf(question.answer[0]));
				tv2.setText(q == null ? "" : String.valueOf(question.answer[1]));
				tv3.setText(q == null ? "" : String.valueOf(question.answer[2]));
				tv4.setText(q == null ? "" : String.valueOf(question.answer[3]));				
				break;
			}
			
			// Each cell's tag becomes a Boolean that the touch listeners read with
			// Boolean.parseBoolean; resultIndex 2 gives tags false, false, true, false, and an
			// empty row gets false on every cell.
			int resultIndex = question != null ? question.resultIndex : -1;
			for(int j = 0; j < tvs.length; j++) {
				tvs[j].setTag(resultIndex == j);
			}
			if(resultIndex >= 0)
				trueView = tvs[resultIndex];
			
			// A title-only row starts with answer styling so its correct cell is highlighted;
			// other types start with plain white cells until they become the active row.
			setClickable(gameType == GAME_TYPE_TITLE_ONLY ? true : false);
		}

		private TextView trueView;
		public TextView getTrueView() {
			return trueView;
		}

		/**
		 * bt is the drawable for the correct cell and bf for the others. When clickable, the
		 * correct cell gets the theme colour or selector and the others a red selector; when not,
		 * title-only rows keep the correct cell tinted and other types go plain white.
		 */
		@SuppressWarnings("deprecation")
		public void setClickable(boolean clickable) {
			Drawable bt; 
			Drawable bf;
			
			if(clickable) {
				if(gameType == GAME_TYPE_TITLE_ONLY)
					bt = new ColorDrawable(gameTheme == GAME_THEME_BLACK ? android.graphics.Color.BLACK : Color.HOLO_BLUE_LIGHT);
				else
					bt = ctx.getResources().getDrawable(gameTheme == GAME_THEME_BLACK ? R.drawable.bg_black_answer_selector : R.drawable.bg_holo_answer_selector);
				bf = ctx.getResources().getDrawable(R.drawable.bg_red_answer_selector);
			} else {
				if(gameType == GAME_TYPE_TITLE_ONLY)
					bt = ctx.getResources().getDrawable(gameTheme == GAME_THEME_BLACK ? R.color.gray_darker : R.color.holo_blue_light);
				else
					bt = new ColorDrawable(android.graphics.Color.WHITE);
				bf = new ColorDrawable(android.graphics.Color.WHITE);
			}
			
			// With no question, resultIndex is -1 and all four cells get bf.
			int resultIndex = question != null ? question.resultIndex : -1;
			
			ViewHelper.setBackground(tv1, resultIndex == 0 ? bt : bf);
			ViewHelper.setBackground(tv2, resultIndex == 1 ? bt : bf);
			ViewHelper.setBackground(tv3, resultIndex == 2 ? bt: bf);
			ViewHelper.setBackground(tv4, resultIndex == 3 ? bt : bf);
		}
	}
	
	/**
	 * Created while the Activity is constructed on the main thread; all clocks and delayed actions
	 * post to it, and removeCallbacks works only because the same Runnable instances are passed
	 * again.
	 */
	Handler handler = new Handler();
	
	LevelHolder levelHolder;
	
	/**
	 * Player 1's rows, sized in initListItemView to fill the screen plus one; startGame re-adds
	 * them to listItemLinearView1 and onAnswer recycles them while playing.
	 */
	QuestionHolder questionHolders[];
	/**
	 * Player 2's rows, rotated 180 degrees and stacked in reverse, so the active row is the last
	 * child.
	 */
	QuestionHolder questionHolders2[];
	
	private RotateTextView tvMath;
	private RotateTextView tvMath2;
	
	private RotateTextView playerInfo1;
	private RotateTextView playerInfo2;
	private ProgressBar progressBar1;
	private RotateTextView playerInfo3;
	private RotateTextView playerInfo21;
	private RotateTextView playerInfo22;
	
	private RotateTextView playerInfo23;
	private ProgressBar progressBar2;
	private TextView miClassic;
	private TextView miTimer;
	private TextView miPro;
	
	private TextView miLeaderboards;
	private TextView miOption;
	private TextView miMoreApp;

	private ViewGroup optBack;
	private ViewGroup optAds;
	private ViewGroup optTheme;
	private ViewGroup optSound;
	
	private ViewGroup optLanguage;
	private ViewGroup optFontSize;
	private ViewGroup optGooglePlus;
	private ViewGroup optFeedback;
	
	private ViewGroup optShareApp;
	private ViewGroup optAboutApp;
	private ViewGroup optMode;
	private ViewGroup optPlayer;
	private ViewGroup optSong;
	private ViewGroup optType;
	
	/**
	 * The screen now in front; switchScreen, startGame and onKeyDown read and replace it, and
	 * slide animations set it when they end.
	 */
	View currentScreen;
	
	/**
	 * Text size in pixels from fontSizeOf, handed to the ThemeConfig groups.
	 */
	float fontSize;
	
	private SmoothScrollView listItemView1;
	private LinearLayout listItemLinearView1;
	private SmoothScrollView listItemView2;
	private LinearLayout listItemLinearView2;
	
	View layoutLeaderboards;
	LinearLayout listLevelLinearView;
	AchievementHelper mAchievementHelper;
	
	/**
	 * Request code for the sign-in resolution started in mOnGConnectionFailedListener;
	 * onActivityResult hands its result to onGoogleConnectionResult.
	 */
	public static final int RC_SIGN_IN = 2350;
    /**
     * Static so the static onGoogleConnectionResult can reach it; onCreate builds it only when
     * Play services report SUCCESS, so it stays null on devices without them.
     */
    static GoogleApiClient mGoogleApiClient;
	
    /**
     * When connected, shows the player's display name in child 1 of the Google+ option row, greets
     * with a toast and loads achievements; a suspended connection is simply reconnected.
     */
    GoogleApiClient.ConnectionCallbacks mOnGConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {
		
		@Override
		public void onConnectionSuspended(int cause) {
			mGoogleApiClient.connect();
		}
		
		@Override
		public void onConnected(Bundle connectionHint) {
			try {
				Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
				optGooglePlus.getChildAt(1).setVisibility(View.VISIBLE);
				((TextView)optGooglePlus.getChildAt(1)).setText(p.getDisplayName());
				toast("Welcome, " + p.getDisplayName(), Toast.LENGTH_LONG);
				
				// Replaces the helper built in onCreate with one bound to the connected client, so
				// increment finds a loaded buffer once the load returns.
				mAchievementHelper = new AchievementHelper(mGoogleApiClient);
				mAchievementHelper.load(false);
			} 
			catch (Exception e) {
				if(TEST)
					Alert.error(MainActivity.this, "GoogleApiClient.ConnectionCallbacks.onConnected(): \n\nException: " + e.toString(), Alert.DISSMIS);
			}
		}
	};
	
	/**
	 * Only failures that have a resolution are acted on: the resolution UI is launched and its
	 * outcome comes back through onActivityResult with RC_SIGN_IN; other failures are silent.
	 */
	GoogleApiClient.OnConnectionFailedListener mOnGConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(MainActivity.this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                	Alert.error(MainActivity.this, "GooleApiClent.OnConnectionFailed()", Alert.DISSMIS);
                    e.printStackTrace();
                }
            }
		}
	};
	
	/**
	 * Lets onStart connect only once for each Activity instance; later connections come from
	 * sign-in results, the Google+ option, leaderboard taps and suspension.
	 */
	private boolean googleApiClientFirstConnected = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			SharedPreferences sp = getSharedPreferences();
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);	
			
			RenApp.init(this, null);
			// Starting row height; startGame later replaces it with a third of the usable screen
			// height.
			itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);
			
			layoutLeaderboards = findViewById(R.id.layoutLeaderboards);
			
			miClassic = (TextView) findViewById(R.id.miClassic);
			miTimer = (TextView) findViewById(R.id.miTimer);
			miPro = (TextView) findViewById(R.id.miPro);
			miLeaderboards = (TextView) findViewById(R.id.miLeaderboards);
			miOption = (TextView) findViewById(R.id.miOption);
			miMoreApp = (TextView) findViewById(R.id.miMoreApp);
			
			miClassic.setOnClickListener(mOnMenuItemClick);
			miTimer.setOnClickListener(mOnMenuItemClick);
			miPro.setOnClickListener(mOnMenuItemClick);
			miLeaderboards.setOnClickListener(mOnMenuItemClick);
			miOption.setOnClickListener(mOnMenuItemClick);
			miMoreApp.setOnClickListener(RenApp.onMoreAppClickListener);
			
			
			optBack = (ViewGroup)findViewById(R.id.optBack);
			optAds = (ViewGroup)findViewById(R.id.optAds);
			optTheme = (ViewGroup)findViewById(R.id.optTheme);
			optSound = (ViewGroup)findViewById(R.id.optSound);
			
			optLanguage = (ViewGroup)findViewById(R.id.optLanguage);
			optFontSize = (ViewGroup)findViewById(R.id.optFontSize);
			optGooglePlus = (ViewGroup)findViewById(R.id.optGooglePlus);
			optFeedback = (ViewGroup)findViewById(R.id.optFeedback);
			
			optShareApp = (ViewGroup)findViewById(R.id.optShareApp);
			optAboutApp = (ViewGroup)findViewById(R.id.optAboutApp);
			optMode = (ViewGroup)findViewById(R.id.optMode);
			optPlayer = (ViewGroup)findViewById(R.id.optPlayer);
			optSong = (ViewGroup)findViewById(R.id.optSong);
			optType = (ViewGroup)findViewById(R.id.optType);
			
			tvMath = (RotateTextView)findViewById(R.id.tvMath);
			tvMath2 = (RotateTextView)findViewById(R.id.tvMath2);
			playerInfo1 = (RotateTextView)findViewById(R.id.tvPlayerInfo1);
			playerInfo2 = (RotateTextView)findViewById(R.id.tvPlayerInfo2);
			playerInfo3 = (RotateTextView)findViewById(R.id.tvPlayerInfo3);
			
			playerInfo21 = (RotateTextView)findViewById(R.id.tvPlayerInfo21);
			playerInfo22 = (RotateTextView)findViewById(R.id.tvPlayerInfo22);
			playerInfo23 = (RotateTextView)findViewById(R.id.tvPlayerInfo23);
			progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
			progressBar2 = (ProgressBar)findViewById(R.id.progressBar2);
			

			optBack.setOnClickListener(mOnOptionClick);
			optAds.setOnClickListener(mOnOptionClick);
			optTheme.setOnClickListener(mOnOptionClick);
			optSound.setOnClickListener(mOnOptionClick);
			
			optLanguage.setOnClickListener(mOnOptionClick);
			optFontSize.setOnClickListener(mOnOptionClick);
			optGooglePlus.setOnClickListener(mOnOptionClick);
			optFeedback.setOnClickListener(RenApp.onFeedbackClick);
			
			optShareApp.setOnClickListener(mOnOptionClick);
			optAboutApp.setOnClickListener(RenApp.onAboutAppClick);
			optMode.setOnClickListener(mOnOptionClick);
			optPlayer.setOnClickListener(mOnOptionClick);
			optSong.setOnClickListener(mOnOptionClick);
			optType.setOnClickListener(mOnOptionClick);
			
			listItemView1 = (SmoothScrollView)findViewById(R.id.listItems);
			// Row containers are built in code and placed in the scroll views later, by
			// initListLevelView for the level picker and by startGame for play.
			listItemLinearView1 = new LinearLayout(this);
			listItemLinearView1.setOrientation(LinearLayout.VERTICAL);
			
			listItemView2 = (SmoothScrollView)findViewById(R.id.listItems2);
			listItemLinearView2 = new LinearLayout(this);
			listItemLinearView2.setOrientation(LinearLayout.VERTICAL);
			
			findViewById(R.id.btnShare).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShareScore();
				}
			});
			
			// Replay returns to the level picker for the same mode; initListLevelView reloads the
			// best scores so a new best from the last game appears.
			findViewById(R.id.btnReplay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextMenu();
					initListLevelView();
					switchScreen(R.id.layoutPlayerOption);
				}
			});
			
			findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextMenu();
					initListLevelView();
					switchScreen(R.id.layoutHome);
				}
			});
			
			// Fades out and hides the parent of the close button, which holds the leaderboard help
			// text.
			findViewById(R.id.btnCloseLeaderboardHelper).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View p = (View) v.getParent();
					p.setAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out_height));
					p.setVisibility(View.GONE);
				}
			});
			
			findViewById(R.id.layoutTitle).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					switchScreen(R.id.layoutHome);
				}
			});
			
			//leaderboard tab view
			
			pageView = (PageView) findViewById(R.id.leaderboardTabView);
			pageView.setTransitionEffect(PageView.TransitionEffect.CubeOut);
			UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator) findViewById(R.id.titlePageIndicator);
			titleIndicator.setBackgroundColor(Color.parseColor("#689f38"));
			titleIndicator.setPageView(pageView);
			titleIndicator.setFades(false);
			
			// Leaderboard menu items are identified by their string ids, which
			// mOnLeaderboardMenuItemClickListener switches on; setLanguage re-adds them after a
			// language change.
			DropdownImageView mb = (DropdownImageView) findViewById(R.id.divleaderboard);
			mb.add(R.string.RESET);
			mb.add(R.string.SHARE);
			mb.setOnSelectedListener(mOnLeaderboardMenuItemClickListener);
			
			currentScreen = findViewById(R.id.layoutHome);
			
			// Group 0 (black background, white text) and group 1 (white background, black text)
			// are registered in this order; setGameTheme and setGameFontSize reach them with
			// getItem(0) and getItem(1).
			ThemeConfig tc = getResources().getThemeConfig();
			fontSize = fontSizeOf(sp.getInt(KEY_OPT_FONT, FONT_SMALL));
			ThemeConfig.Item blackItem = tc.addGroupItem(R.color.black, R.drawable.txt_white_selector, fontSize);
			blackItem.addItem(R.id.miClassic).setTextId(R.string.MENU_CLASSIC);
			blackItem.addItem(R.id.miLeaderboards).setTextId(R.string.MENU_LEADERBOADS);
			blackItem.addItem(R.id.miOption).setTextId(R.string.MENU_OPTION);
			
			blackItem.addItem(R.id.optMode);
			blackItem.addItem(R.id.optSong);
			
			// The entries that pass 0 as a second argument carry label strings for the option
			// rows; the current value of each row is kept as text in child 1, which the setters
			// fill.
			blackItem.addItem(R.id.optMode, 0).setTextId(R.string.LB_OPT_MODE);
			blackItem.addItem(R.id.optSong, 0).setTextId(R.string.LB_OPT_SONG);
			
			blackItem.addItem(R.id.optBack);
			blackItem.addItem(R.id.optSound);
			blackItem.addItem(R.id.optLanguage);
			blackItem.addItem(R.id.optFeedback);
			blackItem.addItem(R.id.optShareApp);
			
			blackItem.addItem(R.id.optBack, 0).setTextId(R.string.BACK);
			blackItem.addItem(R.id.optSound, 0).setTextId(R.string.LB_OPT_SOUND);
			blackItem.addItem(R.id.optLanguage, 0).setTextId(R.string.LB_OPT_LANGUAGE);
			blackItem.addItem(R.id.optFeedback, 0).setTextId(R.string.FEEDBACK);
			blackItem.addItem(R.id.optShareApp, 0).setTextId(R.string.SHARE_GAME);
			
			ThemeConfig.Item whiteItem = tc.addGroupItem(R.color.white, R.drawable.txt_black_selector, fontSize);
			whiteItem.addItem(R.id.miTimer).setTextId(R.string.MENU_TIMER);
			whiteItem.addItem(R.id.miPro).setTextId(R.string.MENU_PRO);
			whiteItem.addItem(R.id.miMoreApp).setTextId(R.string.MORE_GAME);
			
			whiteItem.addItem(R.id.optType).setTextId(R.string.LB_OPT_TYPE);
			whiteItem.addItem(R.id.optPlayer).setTextId(R.string.LB_OPT_PLAYER);
			
			whiteItem.addItem(R.id.optType, 0).setTextId(R.string.LB_OPT_TYPE);
			whiteItem.addItem(R.id.optPlayer, 0).setTextId(R.string.LB_OPT_PLAYER);
			
			whiteItem.addItem(R.id.optAds);
			whiteItem.addItem(R.id.optTheme);
			whiteItem.addItem(R.id.optFontSize);
			whiteItem.addItem(R.id.optGooglePlus);
			whiteItem.addItem(R.id.optAboutApp);
			
			whiteItem.addItem(R.id.optAds, 0).setTextId(R.string.LB_OPT_ADS);
			whiteItem.addItem(R.id.optTheme, 0).setTextId(R.string.LB_OPT_THEME);
			whiteItem.addItem(R.id.optFontSize, 0).setTextId(R.string.LB_OPT_FONT_SIZE);
			whiteItem.addItem(R.id.optGooglePlus, 0).setTextId(R.string.GOOGLE_PLUS);
			whiteItem.addItem(R.id.optAboutApp, 0).setTextId(R.string.ABOUT_GAME);
			
			// Defaults to the device locale's language when no language has been saved.
			setLanguage(sp.getString(KEY_OPT_LANGUAGE, getResources().getConfiguration().locale.getLanguage()));
			
			// The client is built only when Play services are available; without it
			// mGoogleApiClient stays null.
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
				mGoogleApiClient = new GoogleApiClient.Builder(this)
		        .addConnectionCallbacks(mOnGConnectionCallback)
		        .addOnConnectionFailedListener(mOnGConnectionFailedListener)
		        .addApi(Plus.API)
		        .addScope(Plus.SCOPE_PLUS_LOGIN)
		        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
		        .build();
			}
			// Made even without a client; mOnGConnectionCallback replaces it after a successful
			// connection.
			mAchievementHelper = new AchievementHelper(mGoogleApiClient);
			initListLevelView();
			initListItemView();
			initLayoutLeaderboardContent();
			
			int gameTheme = sp.getInt(KEY_OPT_THEME, GAME_THEME_HOLO);
			setGameTheme(gameTheme);
			// Must be set before setGameSound, which calls setGameSong(mSongIndex) for every sound
			// except NONE and so loads the saved song.
			mSongIndex = sp.getInt(KEY_OPT_SONG, 0);
			setGameSound(sp.getInt(KEY_OPT_SOUND, GAME_SOUND_ACOUSTIC));
			// Also runs for the NONE sound, loading note ids with the default prefix; playback is
			// still blocked by isMute.
			setGameSong(sp.getInt(KEY_OPT_SONG, 0));
			setGameType(sp.getInt(KEY_OPT_TYPE, GAME_TYPE_ANSWER));
			
			setGamePlayer(sp.getInt(KEY_OPT_PLAYER, GAME_PLAYER_SINGLE));
			setGameFontSize(sp.getInt(KEY_OPT_FONT, FONT_MEDIUM));
			setAdsPosition(sp.getInt(KEY_OPT_ADS, 1));
			
			RenApp.onCheckRating(getPreferences());
			
		} catch(Exception e) {
			RenApp.onException(e);
			e.printStackTrace();
			super.finish();
		}
	}
	
	
	/**
	 * Shares a text with the current mode, the type with its level in brackets, and player 1's
	 * average from mScore.
	 */
	private void onShareScore() {
		String content = RenApp.makeShareHeader(this, R.string.FREE_ANDROID_GAME);
		
		//Mode
		content += getString(R.string.LB_OPT_MODE) + ": " + getResources().getStringArray(R.array.LB_OPT_MODES)[getGameModeIndex()] + "\r\n";

		//Type (Level)
		content += getString(R.string.LB_OPT_TYPE) + " (" + getResources().getStringArray(R.array.LB_OPT_LEVELS)[gameLevel] + "): " + getResources().getStringArray(R.array.LB_OPT_TYPES)[gameType] + "\r\n";
		
		// mScore holds the last game's values until startGame makes a new Scores.
		content += getString(R.string.DEF_LB_SCORE, mScore.getAverageScore());
		
		RenApp.share(this, "["+ getString(R.string.app_name) + "] " + getString(R.string.MENU_LEADERBOADS), content);
	}
	
	private void initLayoutLeaderboardContent() {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(googleApiClientFirstConnected) {
			if(mGoogleApiClient != null && !StringHelper.isNullOrEmpty(getResources().getText(R.string.app_id, ""))) {
				googleApiClientFirstConnected = false;
				mGoogleApiClient.connect();
			} 
		} 
	}	
	
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
        	onGoogleConnectionResult(this, resultCode);
        } 
    }
	 
	 /**
	  * Static so any Activity can pass its own result codes in. RESULT_OK connects,
	  * reconnect-required reconnects, sign-in and network failures show an alert, and other codes
	  * do nothing.
	  */
	 public static void onGoogleConnectionResult(Activity a, int resultCode) {
		 if(TEST && resultCode != Activity.RESULT_OK) {
			 Alert.info(a, "onGoogleConnectionResult(): resultCode= " + resultCode, Alert.DISSMIS);
		 }
		 
		 switch(resultCode) {
			case Activity.RESULT_OK:
				try {
					mGoogleApiClient.connect();
				} catch(Exception e) {
					if(TEST)
						Alert.error(a, "onGoogleConnectionResult(): resultCode= " + resultCode + "\n\nException: " + e.toString(), Alert.DISSMIS);
				}
				break;
			case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
				try {
					mGoogleApiClient.reconnect();
				} catch(Exception e) {
					if(TEST)
						Alert.error(a, "onGoogleConnectionResult(): resultCode= " + resultCode + "\n\nException: " + e.toString(), Alert.DISSMIS);
				}
				break;
			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
				try {
					Alert.error(a, "Sign-in failed!\n\nDetails: The network is flaky, or the user's account has been disabled, or consent could not be obtained.", Alert.DISSMIS);
				} catch(Exception e) {
					if(TEST)
						Alert.error(a, "onGoogleConnectionResult(): resultCode= " + resultCode + "\n\nException: " + e.toString(), Alert.DISSMIS);
				}
				break;
			case GamesActivityResultCodes.RESULT_NETWORK_FAILURE:
				try {
					Alert.error(a, R.string.ERR_NO_CONNECTION, Alert.DISSMIS);
				} catch(Exception e) {
					if(TEST)
						Alert.error(a, "onGoogleConnectionResult(): resultCode= " + resultCode + "\n\nException: " + e.toString(), Alert.DISSMIS);
				}
				break;
			}
	 }
	    
	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		
	}
	
	/**
	 * Plays one menu note per call, walking up and down the scale. With eight notes the calls play
	 * 1, 2 … 7, then 7 again when the step to 8 is clamped and reversed, then 6 down to 0, then up
	 * again.
	 */
	public void nextMenu() {
		if(!isMute && menuNotes != null) {
			//menuNotes
			menuNoteIndex += incMenuNote;
			if(menuNoteIndex >= menuNotes.length) {
				menuNoteIndex = menuNotes.length - 1;
				incMenuNote =  -1;
			}
			if(menuNoteIndex <= 0) {
				menuNoteIndex = 0;
				incMenuNote =  1;
			}
			
			MediaPlayer m = MediaPlayer.create(this, menuNotes[menuNoteIndex]);
			// Players are kept in a shared buffer; when it passes five entries the oldest is
			// removed and released.
			mMediaPlayerBuffer.add(m);
				
			if(mMediaPlayerBuffer.size() > 5)
				mMediaPlayerBuffer.remove(0).release();
					
			m.start();
		}
	}

	/**
	 * Created on the first option click and reused by the option dialog; its tag holds the option
	 * row that opened it.
	 */
	MenuBar menuBar;
	int menuNoteIndex = 0;
	int incMenuNote = 1;
	private int[] menuNotes;
	
	/**
	 * Row count is the screen height divided by the row height, plus one: a 1280 px screen with
	 * 100 px rows gives 13 rows per list. Every row starts empty, and player 2's rows are rotated
	 * 180 degrees.
	 */
	private void initListItemView() {
		int count = (int)((float)Environment.getScreenSize(this).Height / getResources().getDimension(R.dimen.list_item_height)) + 1;
		questionHolders = new QuestionHolder[count];
		for (int i = 0; i < questionHolders.length; i++) {
			questionHolders[i] = QuestionHolder.newInstance(this, gameTheme, gameType);
			questionHolders[i].setQuestion(null);
			listItemLinearView1.addView(questionHolders[i].view, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		}
		
		questionHolders2 = new QuestionHolder[count];
		for (int i = 0; i < questionHolders2.length; i++) {
			questionHolders2[i] = QuestionHolder.newInstance(this, gameTheme, gameType);
			questionHolders2[i].setQuestion(null);
			questionHolders2[i].setAllRotation(180);
			listItemLinearView2.addView(questionHolders2[i].view, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		}
	}
	
	
	/**
	 * Created once by mOnOptionClick and reused for every option list.
	 */
	BaseDialog dlgOption;
	
	/**
	 * Rebuilds the level picker inside listItemView1: a LevelHolder row with the best average per
	 * level, followed by enough blank rows to fill the screen. It also resets player 1's header
	 * for the current mode.
	 */
	private void initListLevelView() {
		
		listLevelLinearView = new LinearLayout(this);
		listLevelLinearView.setOrientation(LinearLayout.VERTICAL);

		//find screen height
		int count = (int)((float)Environment.getScreenSize(this).Height / getResources().getDimension(R.dimen.list_item_height));
		
		levelHolder = new LevelHolder(this, gameTheme, gameType);
		SharedPreferences sp = getSharedPreferences();
		
		playerInfo2.setText("0");
		
		switch(gameMode) {
		case R.id.miClassic:
			playerInfo2.setText("0/--");
			playerInfo3.setText(timeToString(0));
			progressBar1.setProgress(0);
			break;
		case R.id.miTimer:
			playerInfo3.setText("--.--''");
			progressBar1.setProgress(0);
			break;
			
		case R.id.miPro:
			playerInfo3.setText("1''");
			progressBar1.setProgress(0);
			break;
		}
		
		
		levelHolder.tv1.setText(R.string.LB_EASY);
		levelHolder.tv2.setText(R.string.LB_MEDIUM);
		levelHolder.tv3.setText(R.string.LB_HARD);
		levelHolder.tv4.setText(R.string.LB_VERY_HARD);
		levelHolder.setOnClickListener(mOnLevelClickListener);
		levelHolder.setAllBackground(gameTheme == GAME_THEME_BLACK ? R.drawable.bg_black_answer_selector : R.drawable.bg_holo_answer_selector);
		levelHolder.setAllTextColor(getResources().getColorStateList(gameTheme == GAME_THEME_BLACK ? R.drawable.txt_black_selector : R.drawable.txt_white_selector));
		levelHolder.tvBest1.setTextColor(gameTheme == GAME_THEME_BLACK ? Color.parseColor("#333333") : Color.parseColor("#333333"));
		levelHolder.tvBest2.setTextColor(gameTheme == GAME_THEME_BLACK ? Color.parseColor("#333333") : Color.parseColor("#333333"));
		levelHolder.tvBest3.setTextColor(gameTheme == GAME_THEME_BLACK ? Color.parseColor("#333333") : Color.parseColor("#333333"));
		levelHolder.tvBest4.setTextColor(gameTheme == GAME_THEME_BLACK ? Color.parseColor("#333333") : Color.parseColor("#333333"));
		
		// The fallback is a new Scores for the current mode turned into a string, so a level that
		// has never been played shows that empty record's average.
		levelHolder.tvBest1.setText(String.valueOf(new Scores(sp.getString(KEY_GAME_BEST + getGameModeIndex() + gameType + "0", new Scores(getGameModeIndex()).toString())).getAverageScore()));
		levelHolder.tvBest2.setText(String.valueOf(new Scores(sp.getString(KEY_GAME_BEST + getGameModeIndex() +   gameType + "1", new Scores(getGameModeIndex()).toString())).getAverageScore()));
		levelHolder.tvBest3.setText(String.valueOf(new Scores(sp.getString(KEY_GAME_BEST + getGameModeIndex() +  gameType + "2", new Scores(getGameModeIndex()).toString())).getAverageScore()));
		levelHolder.tvBest4.setText(String.valueOf(new Scores(sp.getString(KEY_GAME_BEST + getGameModeIndex() +  gameType + "3", new Scores(getGameModeIndex()).toString())).getAverageScore()));
		
		
		// The row is added before the blank rows so the levels stay at the top of the picker.
		listLevelLinearView.addView(levelHolder.view, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		for (int i = 0; i < count; i++) {
			QuestionHolder q = QuestionHolder.newInstance(this, gameTheme, gameType);
			q.setAllText("");
			q.setClickable(false);
			listLevelLinearView.addView(q.view,ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		}
		
		// Replacing the scroll view's content takes the game rows off screen; startGame puts
		// listItemLinearView1 back when a game starts.
		listItemView1.removeAllViews();
		listItemView1.addView(listLevelLinearView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listItemView1.scrollTo(0,0);
	}
	
	View.OnClickListener mOnLevelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setBackgroundColor(android.graphics.Color.WHITE);
			TextView tv = (TextView) ((ViewGroup)v).getChildAt(0);
			// The header reads "mode (level)", taking the mode from child 1 of the mode option
			// row.
			playerInfo1.setText(((TextView)optMode.getChildAt(1)).getText() + " (" + tv.getText() + ")");
			playerInfo21.setText(playerInfo1.getText());
			TextView tvMode = ((TextView)findViewById(R.id.tvResultMode));
			tvMode.setText(playerInfo1.getText());
			
			int id = tv.getId();
			gameLevel = 0;
			
			if(id == R.id.tv2)
				gameLevel = 1;
			else if(id == R.id.tv3)
				gameLevel = 2;
			else if(id == R.id.tv4)
				gameLevel = 3;
			
			startGame();
		}
	};
	
	/**
	 * Any mode other than classic and timer maps to 2, the quick mode.
	 */
	public int getGameModeIndex() {
		return gameMode == R.id.miClassic ? 0 : gameMode == R.id.miTimer ? 1 : 2;
	}
	
	/**
	 * The index selects an LB_OPT_PLAYERS entry and is saved under KEY_OPT_PLAYER;
	 * GAME_PLAYER_MULTI makes startGame show the second player's area.
	 */
	private void setGamePlayer(int index) {
		gamePlayer = index;
		String[] players = getResources().getStringArray(R.array.LB_OPT_PLAYERS);
		((TextView) optPlayer.getChildAt(1)).setText(players[index]);
		getSharedPreferences().edit().putInt(KEY_OPT_PLAYER, index).commit();
	}
	
	/**
	 * Updates the mode labels on both player headers, the result panel and the mode option row,
	 * then calls setGameType with the current type to rebuild the level picker with this mode's
	 * best scores.
	 */
	private void setGameMode(int mode) {
		this.gameMode = mode;
		TextView tvMode = ((TextView)findViewById(R.id.tvResultMode));
		switch(gameMode) {
		case R.id.miClassic:
			playerInfo1.setText(R.string.MENU_CLASSIC);
			playerInfo21.setText(R.string.MENU_CLASSIC);
			break;
		
		case R.id.miTimer:
			playerInfo1.setText(R.string.MENU_TIMER);
			playerInfo21.setText(R.string.MENU_TIMER);
			break;
		case R.id.miPro:
			playerInfo1.setText(R.string.MENU_PRO);
			playerInfo21.setText(R.string.MENU_PRO);
			break;
		}
		tvMode.setText(playerInfo1.getText());
		((TextView)optMode.getChildAt(1)).setText(playerInfo1.getText());
		setGameType(gameType);
	}
	
	View.OnClickListener mOnOptionClick = new View.OnClickListener() {
		// Back and mode rows return home; Google+ and share-app act at once. Every other row opens
		// the option dialog listing the entries of its string array, with the row saved as the
		// menu's tag for mOnOptionItemClickListener.
		@Override
		public void onClick(View v) {
			
			nextMenu();
			
			int arrId = 0;
			switch(v.getId()) {
			case R.id.optBack:
			case R.id.optMode:
				switchScreen(R.id.layoutHome);
				return;
				
			case R.id.optAds:
				arrId = R.array.LB_OPT_ADS_POS;
				break;
			case R.id.optTheme:
				arrId = R.array.LB_OPT_THEMES;
				break;
			case R.id.optSound:
				arrId = R.array.LB_OPT_SOUNDS;
				break;
			case R.id.optLanguage:
				arrId = R.array.LB_OPT_LANGUAGES;
				break;
			case R.id.optFontSize:
				arrId = R.array.LB_OPT_FONT_SIZES;
				break;
				
			case R.id.optGooglePlus:
				// Does nothing unless the app_id resource is set; otherwise the player is signed
				// out and disconnected, the name is hidden, and connect() runs the connection
				// callbacks again.
				if (!StringHelper.isNullOrEmpty(getResources().getText(R.string.app_id, ""))) {
					try {
						if(mGoogleApiClient.isConnected()) {
							Games.signOut(mGoogleApiClient);
							mGoogleApiClient.disconnect();
						}
						
						optGooglePlus.getChildAt(1).setVisibility(View.GONE);
						mGoogleApiClient.connect();
		    		} 
					catch (Exception e) {
						if(TEST)
			    			Alert.error(MainActivity.this, "Sign-out and reconnect", Alert.DISSMIS);
			    	}
				} 
				
				return;
			case R.id.optShareApp:
				RenApp.shareApp(MainActivity.this, R.string.ANDROID_GAME);
				return;
			case R.id.optType:
				arrId = R.array.LB_OPT_TYPES;
				break;
			case R.id.optPlayer:
				arrId = R.array.LB_OPT_PLAYERS;
				break;
			case R.id.optSong:
				arrId = R.array.LB_OPT_SONGS;
				break;
			}
			
			// The dialog and menu are built once and reused; only their entries change between
			// options.
			if(dlgOption == null) {
				dlgOption = new BaseDialog(MainActivity.this);
			}
			
			if(menuBar == null) {
				menuBar = new MenuBar(MainActivity.this);
				menuBar.setOrientation(LinearLayout.VERTICAL);
				menuBar.setTheme(MenuThemes.HOLO);
				menuBar.setOnSelectedItemListener(mOnOptionItemClickListener);
				
				dlgOption.setCancelable(true);
				dlgOption.setCanceledOnTouchOutside(true);
				dlgOption.setTitle("");
				dlgOption.clearButton();
				dlgOption.setContentView(menuBar);
				dlgOption.getContentView().setPadding(0, 0, 0, 0);
				
				// The dialog is kept between 200 and 350 dp wide.
				int min = Converter.DpToPx(getResources(), 200);
				int max = Converter.DpToPx(getResources(), 350);
				menuBar.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				dlgOption.setMaximumWidth(max);
				dlgOption.setMinimumWidth(min);
			}
			
			// Cleared each time so the list shows only this option's entries; the tag tells the
			// item listener which option row to update.
			menuBar.clear();
			menuBar.setTag(v);
			String[] arr = getResources().getStringArray(arrId);

			for(int i = 0; i < arr.length;i++) {
				MenuBarItem mbi = menuBar.add(arr[i]);
				// The position is stored as the item's tag and parsed back into an index when the
				// item is chosen.
				mbi.setTag(i);
			}
			dlgOption.show();
		}
	};
	
	MenuBar.OnItemClickListener mOnOptionItemClickListener = new MenuBar.OnItemClickListener() {
		@Override
		public boolean onClick(MenuBar menu, MenuBarItem item) {
			dlgOption.dismiss();
			nextMenu();
			
			((TextView)((ViewGroup)menuBar.getTag()).getChildAt(1)).setText(item.getTitle());
			
			//item index
			int index = 0;
			// The index stays 0 if the tag cannot be parsed.
			try {
				index = Integer.parseInt(item.getTag().toString()); 
			} catch(Exception e) {
				
			}
			
			switch(((View)menuBar.getTag()).getId()) {
			case R.id.optAds:
				setAdsPosition(index);
				break;
			case R.id.optTheme:
				setGameTheme(index);
				break;
			case R.id.optSound:
				setGameSound(index);
				break;
			case R.id.optLanguage:
				// Index 1 selects "vi", 2 selects "in" and any other value "en", matching the
				// order of LB_OPT_LANGUAGES as setLanguage reads it.
				if(index == 1)
					setLanguage("vi");
				else if(index == 2)
					setLanguage("in");
				else
					setLanguage("en");
				break;
			case R.id.optFontSize:
				setGameFontSize(index);
				break;
			case R.id.optType:
				setGameType(index);
				break;
			case R.id.optPlayer:
				setGamePlayer(index);
				break;
			case R.id.optSong:
				setGameSong(index);
				break;
			}
			
			return true;
		}
	};
	
	
	View.OnClickListener mOnMenuItemClick = new View.OnClickListener() {
		// Stops player 1's clock, records the mode for the three game items or rebuilds the
		// leaderboard pages, logs the screen name, and lets switchScreen map the menu id to its
		// layout.
		public void onClick(View v) {
			
			String screenName = "";
			nextMenu();
			
	    	try {
	    		handler.removeCallbacks(timerCallback);
	    		switch(v.getId()) {
	    		case R.id.miClassic:
				case R.id.miTimer:
				case R.id.miPro:
					setGameMode(v.getId());
					break;
				case R.id.miLeaderboards:
					screenName = "Leaderboards screen";
					pageView.setAdapter(createAdapter());
					break;
				case R.id.miOption:
					screenName = "Option screen";
					break;
				case R.id.miMoreApp:
					screenName = "More app screen";					
					break;
				}
	    		
	    		RenApp.onView(screenName);
				switchScreen(v.getId());
	    	} catch (Exception e) {
				e.printStackTrace();
				RenApp.onException(e);
			}
		}
	};
	

	/**
	 * Defaults only; onCreate replaces most of them with saved preferences.
	 */
	int gamePlayer = GAME_PLAYER_SINGLE;
	int gameTheme = GAME_THEME_BLACK;
	int gameType = GAME_TYPE_TITLE_ONLY;
	int gameMode = R.id.miClassic;
	int gameSound = GAME_SOUND_ACOUSTIC;
	int gameSong = 0;
	int gameLanguage = 0;
	int gameLevel = 0;
	boolean isMute = false;
	/**
	 * Prefix for song note resources; setGameSound sets it to "aa", "ab" or "as".
	 */
	String prefixSound = "a";
	/**
	 * Song choice as saved; 0 means a random song chosen again for each game.
	 */
	int mSongIndex = 0;
	/**
	 * Index 0 has no song and stands for random; setGameSong then picks among indexes 1 to 4.
	 */
	int[] GAME_SONGS = new int[] {
		0,
		R.raw.song_happy_birthday_to_you,
		R.raw.song_jingle_bells,
		R.raw.song_polish_folk_song,
		R.raw.song_we_wish_you_a_merry_christmas,
	};
			
	/**
	 * Saves the theme, updates the option label, changes ThemeConfig group 0's background and the
	 * player header backgrounds, and swaps player 1's progress drawable. Rows already built keep
	 * their old look until initListLevelView or startGame run.
	 */
	private void setGameTheme(int index) {
		gameTheme = index;
		getSharedPreferences().edit().putInt(KEY_OPT_THEME, gameTheme).commit();
		((TextView) optTheme.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_THEMES)[gameTheme]);
		
		int backgroundBlack = index == GAME_THEME_BLACK ? R.color.black : R.color.holo_light;
		getResources().getThemeConfig().getItem(0).setBackgroundId(backgroundBlack);
		
		ViewHelper.setBackground(findViewById(R.id.layoutPlayerHeader1), backgroundBlack, null);
		ViewHelper.setBackground(findViewById(R.id.layoutPlayerHeader2), backgroundBlack, null);
		
		((ProgressBar)findViewById(R.id.progressBar1)).setProgressDrawable(getResources().getDrawable(gameTheme == GAME_THEME_BLACK ? R.drawable.process_horizontal_holo_light : android.R.drawable.progress_horizontal));
	}
	
	/**
	 * Example: index 2 gives 10 + 4 = 14 sp, converted to pixels for this screen.
	 */
	public float fontSizeOf(int index) {
		return (float) Converter.SpToPx(getResources(), 10 + (index * 2));
	}
	
	/**
	 * The size is applied to both theme groups and saved, so it lasts across launches.
	 */
	private void setGameFontSize(int index) {
		fontSize = fontSizeOf(index);
		getSharedPreferences().edit().putInt(KEY_OPT_FONT, index).commit();
		((TextView) optFontSize.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_FONT_SIZES)[index]);
		
		getResources().getThemeConfig().getItem(0).setTextSize(fontSize);
		getResources().getThemeConfig().getItem(1).setTextSize(fontSize);
	}
	
	/**
	 * NONE mutes and clears both note arrays. Every other sound sets its eight-note menu scale and
	 * resource prefix, then reloads the current song so its note ids use the new prefix.
	 */
	private void setGameSound(int index) {
		getSharedPreferences().edit().putInt(KEY_OPT_SOUND, index).commit();
		((TextView) optSound.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_SOUNDS)[index]);
		
		isMute = index == GAME_SOUND_NONE;
		switch(index) {
			case GAME_SOUND_NONE:
				menuNotes = null;
				songNoteIds = null;
				break;
			case GAME_SOUND_ACOUSTIC:
				menuNotes = new int[] {
					R.raw.aac4, R.raw.aad4, R.raw.aae4, R.raw.aaf4, R.raw.aag4, R.raw.aaa4, R.raw.aab4, R.raw.aac5
				};
				prefixSound = "aa";
				setGameSong(mSongIndex);
				break;
			case GAME_SOUND_BRIGHT:
				menuNotes = new int[] {
					R.raw.abc4, R.raw.abd4, R.raw.abe4, R.raw.abf4, R.raw.abg4, R.raw.aba4, R.raw.abb4, R.raw.abc5
				};
				prefixSound = "ab";
				setGameSong(mSongIndex);
				break;
			case GAME_SOUND_SYNTH:
				menuNotes = new int[] {
					R.raw.asc4, R.raw.asd4, R.raw.ase4, R.raw.asf4, R.raw.asg4, R.raw.asa4, R.raw.asb4, R.raw.asc5
				};
				prefixSound = "as";
				setGameSong(mSongIndex);
				break;
		}
	}
	
	/**
	 * Saves the choice and its label, then reads the song's raw text line by line, skipping the
	 * first line. Each later line's text before ":" is appended to prefixSound to find a raw
	 * resource; "aa" with a line starting "c4:" looks up "aac4".
	 */
	private void setGameSong(int index) {
		mSongIndex = index;
		getSharedPreferences().edit().putInt(KEY_OPT_SONG, index).commit();
		String[] songs = getResources().getStringArray(R.array.LB_OPT_SONGS);
		((TextView) optSong.getChildAt(1)).setText(songs[index]);
		// nextInt(4) + 1 gives 1 to 4; mSongIndex stays 0, so startGame draws a new random song
		// for each game.
		if(index == 0)
			index = new Random().nextInt(GAME_SONGS.length - 1) + 1;
		
		//reading song
		String[] arr =  File.readAllText(getResources().openRawResource(GAME_SONGS[index])).replace("\r\n", "\n").split("\n");
		songNoteIds = new int[arr.length-1];
		for(int i = 0; i < songNoteIds.length; i++) {
			// getIdentifier returns 0 when no raw resource has that name.
			int id = this.getResources().getIdentifier(prefixSound + arr[i + 1].split(":")[0], "raw", this.getPackageName());
			songNoteIds[i] = id;
		}
	}
	
	/**
	 * Saves the type and its label, shows a sample equation ("2 + 1 = 4" for true/false, "2 + 1 =
	 * ?" for answer, hidden for title-only), shows the option panel and rebuilds the level picker,
	 * since best scores depend on the type.
	 */
	private void setGameType(int gameType) {
		this.gameType = gameType;
		getSharedPreferences().edit().putInt(KEY_OPT_TYPE, gameType).commit();
		((TextView) optType.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_TYPES)[gameType]);
		
		tvMath.setVisibility(gameType == GAME_TYPE_TITLE_ONLY ? View.GONE : View.VISIBLE);
		if(gameType > 0)
			tvMath.setText(gameType == GAME_TYPE_BOOL ? "2 + 1 = 4" : "2 + 1 = ?");
			
		findViewById(R.id.layoutPlayerOption_option_panel).setVisibility(View.VISIBLE);
		initListLevelView();
	}
	
	/**
	 * True only for levels 2 and 3.
	 */
	boolean isMulAndDiv() {
		return gameLevel > 1;
	}

	/**
	 * True for every level except easy.
	 */
	boolean isSign() {
		return gameLevel > 0;
	}
	
	/**
	 * Shared by both players, so both lists draw from the same stored question at a given
	 * position; startGame replaces it for each game.
	 */
	ArrayList<Questions> listQuestions;

	/**
	 * Returns a stored question or makes a new one with Questions.get and appends it. The new one
	 * lands at position index only when index equals the current size, so indexes must be
	 * requested in order without gaps.
	 */
	public Questions getQuestion(int index) {
		Questions q;
		if(index < listQuestions.size())
			q = listQuestions.get(index);
		else {
			q = Questions.get(gameType, gameLevel, index);
			listQuestions.add(q);
		}
		return q;
	}
	
	int[] songNoteIds;
	int itemHeight = 0;
	
	/**
	 * Resets both players' positions, scores, clock flags and the question list, sizes the rows to
	 * a third of the usable height, fills both lists and activates their first playable rows, then
	 * sets each clock's start value for the mode. No clock runs yet: onAnswer starts it on the
	 * first tap.
	 */
	public void startGame() {
		
		//answer position for player 1
		answerPosition = 0;
		//answer position for player 2
		answerPosition2 = 0;
		playSongIndex = -1;
		
		mScore = new Scores(getGameModeIndex());
		mScore2 = new Scores(getGameModeIndex());
		timeRun = false;
		timeRun2 = false;
		
		listQuestions = new ArrayList<Questions>();
		
		tvMath.setVisibility(gameType == GAME_TYPE_TITLE_ONLY ? View.GONE : View.VISIBLE);
		tvMath2.setVisibility(gameType == GAME_TYPE_TITLE_ONLY ? View.GONE : View.VISIBLE);
		
		findViewById(R.id.layoutPlayer2).setVisibility(gamePlayer == GAME_PLAYER_MULTI ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutResultPlayer2).setVisibility(gamePlayer == GAME_PLAYER_MULTI ? View.VISIBLE : View.GONE);
		findViewById(R.id.tvResultPlayer1).setVisibility(gamePlayer == GAME_PLAYER_SINGLE ? View.GONE : View.VISIBLE);
		
		//Remove ads when player with mulil
		findViewById(R.id.layoutAdsBanner).setVisibility(gamePlayer == GAME_PLAYER_MULTI ? View.GONE : View.VISIBLE);
		
		// In two-player mode both headers and both math lines are taken off: a 1920 px screen with
		// 100 px headers and 80 px math lines leaves 1560 px, so rows are 520 px.
		int sh = Environment.getScreenSize(this).Height;
		if(gamePlayer == GAME_PLAYER_MULTI)
			sh -= ((findViewById(R.id.layoutPlayerHeader1).getMeasuredHeight() * 2) + (tvMath.getMeasuredHeight() * 2));

		itemHeight = sh / 3;
		
		// With the random song choice, each game picks a new song.
		if(mSongIndex == 0)	{
			setGameSong(0);
		}
		
		listItemLinearView1.removeAllViews();
		for(int i = 0; i < questionHolders.length; i++) {
			QuestionHolder q = questionHolders[i];
			q.gameTheme = gameTheme;
			q.gameType = gameType;
			// Single player leaves row 0 empty, so the active row is the second one and onAnswer
			// reads children 1 and 2.
			q.setQuestion(i == 0 && gamePlayer == GAME_PLAYER_SINGLE ? null : getQuestion(i));
			q.setOnTouchListener(null);
			q.setClickable(false);
			q.setAllRotation(0);
			listItemLinearView1.addView(q.view, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);			
		}
		
		//Single player leaves the first row empty
		if(gamePlayer == GAME_PLAYER_MULTI) {
			questionHolders[0].setOnTouchListener(mOnAnswerTouchListener);
			questionHolders[0].setClickable(true);
			tvMath.setText(questionHolders[0].question.getMath(gameType));
		} else {
			questionHolders[1].setOnTouchListener(mOnAnswerTouchListener);
			questionHolders[1].setClickable(true);
			tvMath.setText(questionHolders[1].question.getMath(gameType));
		}
		
		listItemView1.removeAllViews();
		listItemView1.addView(listItemLinearView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The second argument is the scroll duration, as in the other smoothScrollTo calls here.
		listItemView1.smoothScrollTo(0, 250, null);
		
		//Player 2
		listItemLinearView2.removeAllViews();

		for(int i = 0; i < questionHolders2.length; i++) {
			QuestionHolder q = questionHolders2[i];
			q.gameTheme = gameTheme;
			q.gameType = gameType;
			q.setQuestion(getQuestion(i));
			q.setOnTouchListener(null);
			q.setClickable(false);
			// Inserting at index 0 reverses the order: questionHolders2[0] ends up as the last
			// child, the active row for player 2, and later questions stack above it.
			listItemLinearView2.addView(q.view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		questionHolders2[0].setOnTouchListener(mOnAnswerTouchListener2);
		questionHolders2[0].setClickable(true);
		tvMath2.setText(questionHolders2[0].question.getMath(gameType));
		listItemView2.removeAllViews();
		listItemView2.addView(listItemLinearView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Scrolls to the bottom of the list, where player 2's active row is.
		listItemView2.smoothScrollTo(itemHeight * questionHolders2.length, 100, null);
		
		findViewById(R.id.layoutPlayerOption_option_panel).setVisibility(View.GONE);
		// The play layout is entered by hiding the option panel, not through switchScreen, so only
		// currentScreen is updated for the back key and later screen changes.
		currentScreen = findViewById(R.id.layoutPlayer1);
		
		// Classic shows answers out of the total, such as "0/25"; the other modes show a plain
		// score.
		playerInfo2.setText(gameMode == R.id.miClassic ? ("0/" + GAME_LEVEL_QUESTIONS[gameLevel]) : "0");
		playerInfo22.setText(playerInfo2.getText());
		
		switch(gameMode) {
			case R.id.miClassic:
				// Classic counts up from zero; the timer mode counts down from the level's time,
				// 30000 ms on easy; the quick mode counts down a per-question window.
				mScore2.time = mScore.time = 0;
				progressBar1.setMax(GAME_LEVEL_QUESTIONS[gameLevel]);
				progressBar1.setProgress(0);
				playerInfo3.setText(timeToString(0));
				
				progressBar2.setMax(GAME_LEVEL_QUESTIONS[gameLevel]);
				progressBar2.setProgress(0);
				playerInfo23.setText(timeToString(0));
				break;
			case R.id.miTimer:
				mScore2.time = mScore.time = GAME_LEVEL_TIMES[gameLevel] * 1000;
				progressBar1.setMax((int)mScore.time);
				progressBar1.setProgress((int)mScore.time);
				playerInfo3.setText(timeToString(mScore.time));
				
				progressBar2.setMax((int)mScore2.time);
				progressBar2.setProgress((int)mScore2.time);
				playerInfo23.setText(timeToString(mScore2.time));
				break;
			case R.id.miPro:
				// Title-only uses 500, 400, 300 or 200 ms by level; other types always get 1000
				// ms.
				mScore2.time = mScore.time = (gameType == GAME_TYPE_TITLE_ONLY ? GAME_PRO_TITLE_TIMES[gameLevel] : 1000);
				progressBar1.setMax((int)mScore.time);
				progressBar1.setProgress((int)mScore.time);
				playerInfo3.setText(timeToString(mScore.time));
				
				progressBar2.setMax((int)mScore2.time);
				progressBar2.setProgress((int)mScore2.time);
				playerInfo23.setText(timeToString(mScore2.time));
				break;
		}
		
	}
	

	/**
	 * Player 1's running score and time; stopGame averages it and saves it when it is a new best.
	 */
	Scores mScore = new Scores(0);
	/**
	 * True once the clock has run; onAnswer starts the clock only while this is false, so one tap
	 * cannot post it twice.
	 */
	boolean timeRun = false;
	boolean timeRun2 = false;
	Runnable timerCallback = new Runnable() {
		
		@Override
		public void run() {
			timeRun = true;
			
			switch(gameMode) {
			case R.id.miClassic:
				mScore.time += 10;
				playerInfo3.setText(timeToString(mScore.time));
				handler.postDelayed(this, 10);
				break;
				
			case R.id.miTimer:
				mScore.time -= 10;
				if(mScore.time <= 0) {
					mScore.time = 0;
				}
				playerInfo3.setText(timeToString(mScore.time));
				progressBar1.setProgress((int)mScore.time);
				
				if(mScore.time > 0) {
					handler.postDelayed(this, 10);
				} else {
					postStopGame(false);
				}
				break;
			case R.id.miPro:
				mScore.time -= 10;
				if(mScore.time <= 0) {
					mScore.time = 0;
				}
				// Shows seconds with three decimals, so 350 ms becomes "0.350''"; commas from
				// locales with a decimal comma are turned into dots.
				playerInfo3.setText(String.format("%.3f''", (double)mScore.time / 1000).replace(",", "."));
				progressBar1.setProgress((int)mScore.time);
				if(mScore.time > 0) {
					handler.postDelayed(this, 10);
				} else {
					postStopGame(true);
				}
				break;
			}
		}
	};

	Runnable timerCallback2 = new Runnable() {
		// Player 2's clock, updating mScore2, playerInfo23 and progressBar2 in the same way as
		// timerCallback.
		@Override
		public void run() {
			if(mScore2.time <= Integer.MAX_VALUE) {
				timeRun2 = true;
				switch(gameMode) {
				case R.id.miClassic:
					mScore2.time += 10;
					playerInfo23.setText(timeToString(mScore2.time));
					handler.postDelayed(this, 10);
					break;
					
				case R.id.miTimer:
					mScore2.time -= 10;
					if(mScore2.time <= 0) {
						mScore2.time = 0;
					}
					playerInfo23.setText(timeToString(mScore2.time));
					progressBar2.setProgress((int)mScore2.time);
					
					if(mScore2.time > 0) {
						handler.postDelayed(this, 10);
					} else {
						postStopGame(false);
					}
					break;
				case R.id.miPro:
					mScore2.time -= 10;
					if(mScore2.time <= 0) {
						mScore2.time = 0;
					}
					playerInfo23.setText(String.format("%.3f''", (double)mScore2.time / 1000).replace(",", "."));
					progressBar2.setProgress((int)mScore2.time);
					if(mScore2.time > 0) {
						handler.postDelayed(this, 10);
					} else {
						postStopGame(true);
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Position of the last song note played; startGame sets it to -1 so the first correct answer
	 * plays note 0.
	 */
	int playSongIndex = 0;
	
	/**
	 * Shared by menu notes and song notes so that a bounded number of MediaPlayer objects stay
	 * referenced; the oldest is released once there are more than five.
	 */
	ArrayList<MediaPlayer> mMediaPlayerBuffer = new ArrayList<MediaPlayer>();
	
	/**
	 * Only ACTION_DOWN on player 2's active row counts: the cell's Boolean tag gives correctness,
	 * the cell flashes blue or red, and onAnswer2 is called. The event is consumed only then.
	 */
	View.OnTouchListener mOnAnswerTouchListener2 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				try {
					boolean b = Boolean.parseBoolean(v.getTag().toString()); 
					v.setBackgroundColor(b ? Color.HOLO_BLUE_BRIGHT : android.graphics.Color.RED);
					onAnswer2(v, b);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			return false;
		}
	};
	
	
	/**
	 * Player 1's version of the same handling, calling onAnswer.
	 */
	View.OnTouchListener mOnAnswerTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				try {
					boolean b = Boolean.parseBoolean(v.getTag().toString()); 
					v.setBackgroundColor(b ? Color.HOLO_BLUE_BRIGHT : android.graphics.Color.RED);
					onAnswer(v, b);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			return false;
		}
	};
	
	
	/** ===============================================================
 		ANSWER (PLAYER 1)
	   ===============================================================
	 */
	
	int answerPosition = 0;

	/**
	 * True when player 1 has no answer yet, or in two-player mode when player 2 has none; stopGame
	 * then skips score submission.
	 */
	public boolean isCancelPlay() {
		return answerPosition <= 0 || (gamePlayer == GAME_PLAYER_MULTI && answerPosition2 <= 0);
	}
	
	/**
	 * Stops both clocks, shows the result panel in red for a loss or green otherwise, compares
	 * each player's average with the stored best for this mode, type and level, saves a new best,
	 * and submits to Play Games when both players have played.
	 */
	public void stopGame(boolean lose) {
		handler.removeCallbacks(timerCallback);
		handler.removeCallbacks(timerCallback2);
		
		timeRun = false;
		timeRun2 = false;
		
		findViewById(R.id.layoutPlayer2).setVisibility(View.GONE);
		
		findViewById(R.id.layoutAdsBanner).setVisibility(View.VISIBLE);
		
		RenApp.onPlayerEnd(getPreferences());
		RenApp.showInterstitialAds();
		
		if(!isMute)
			MediaPlayer.create(this, lose ? R.raw.alose : R.raw.aclaps).start();
		
		Drawable color = getResources().getDrawable(lose ? R.color.red_light : R.color.green_dark);

		ViewGroup vg = (ViewGroup)findViewById(R.id.layoutResult);
		
		ViewHelper.setBackground(vg, color);
		
		TextView tvRS = (TextView)findViewById(R.id.tvResultScore);
		TextView tvBest = (TextView)findViewById(R.id.tvResultBest);
		
		TextView tvRS2 = (TextView)findViewById(R.id.tvResultScore2);
		TextView tvBest2 = (TextView)findViewById(R.id.tvResultBest2);
	
		SharedPreferences sp = getSharedPreferences();
		
		// The fallback is an empty record for the current mode, so the first game of a combination
		// meets that record's average.
		Scores bestScores = new Scores(sp.getString(KEY_GAME_BEST + getGameModeIndex() + gameType + gameLevel, new Scores(getGameModeIndex()).toString()));

		int bestAverage = bestScores.getAverageScore();
		
		// In the timer mode time holds what is left; subtracting turns it into time used, so 12000
		// ms left from 30000 becomes 18000.
		if(gameMode == R.id.miTimer) {
			mScore.time = GAME_LEVEL_TIMES[gameLevel] * 1000 - mScore.time;
			mScore2.time = GAME_LEVEL_TIMES[gameLevel] * 1000 - mScore2.time;
		}
		int average1 = mScore.getAverageScore();
		int average2 = mScore2.getAverageScore();
		
		boolean newBest = false; 
		Scores maxScores = mScore;
		
		// A tie with the stored best also counts as a new best.
		if(average1 >= bestAverage) {
			newBest = true;
			maxScores = mScore;
		} 
		
		// In two-player mode the higher average wins if it reaches the stored best, and this
		// result replaces the single-player decision above; if neither reaches it, nothing is
		// saved.
		if(gamePlayer == GAME_PLAYER_MULTI) {
			if(average1 >= average2 && average1 >= bestAverage) {
				newBest = true;
				maxScores = mScore;
			} else if(average2 >= average1 && average2 >= bestAverage) {
				newBest = true;
				maxScores = mScore2;
			} else {
				newBest = false;
			}
		}
		
		tvRS.setText(String.valueOf(average1));
		tvRS2.setText(String.valueOf(average2));
		if(newBest) {
			tvBest.setText(gamePlayer == GAME_PLAYER_SINGLE || maxScores.equals(mScore) ? getString(R.string.NEW_BEST) : getString(R.string.DEF_LB_BEST, maxScores.getAverageScore()));
			tvBest2.setText(maxScores.equals(mScore2) ? getString(R.string.NEW_BEST) : getString(R.string.DEF_LB_BEST, maxScores.getAverageScore()));
			tvBest2.setVisibility(View.VISIBLE);
			// Stores the winning Scores as its string form under the same key the level picker and
			// leaderboard tabs read.
			sp.edit().putString(KEY_GAME_BEST + getGameModeIndex() + gameType + gameLevel, maxScores.toString()).commit();
		} else {
			if(gamePlayer == GAME_PLAYER_MULTI) {
				tvBest2.setVisibility(View.GONE); 
			}
			tvBest.setText(getString(R.string.DEF_LB_BEST, bestScores.getAverageScore()));
			tvBest2.setText(getString(R.string.DEF_LB_BEST, bestScores.getAverageScore()));
		}
		
		// A game abandoned before every player answered is neither submitted nor counted for
		// achievements.
		if(!isCancelPlay()) {
			try {
				submitGooglePlayGameService(lose, maxScores.getAverageScore());
			} catch (Exception e) {
				if(TEST)
		    			Alert.error(this, "Submit scores exception: " + e.toString(), Alert.DISSMIS);
			}
		}
		
		switchScreen(R.id.layoutResult);
	}

	/**
	 * The quick mode stops the countdown until the next row is in place; other modes start the
	 * clock on the first answer. Correct answers score and play the next song note; a wrong answer
	 * costs one point in the timer mode and otherwise ends the game as lost.
	 */
	private void onAnswer(View v, boolean trueAnswer) {
		if(gameMode == R.id.miPro) {
			handler.removeCallbacks(timerCallback);
			timeRun = false;
		} else {
			if(!timeRun)
				handler.post(timerCallback);
		}
		
		// The active row is child 0 in two-player mode and child 1 in single player, and the next
		// row is the one below it.
		QuestionHolder lastHolder = (QuestionHolder) listItemLinearView1.getChildAt(gamePlayer == GAME_PLAYER_MULTI ? 0 : 1).getTag();
		QuestionHolder nextHolder = (QuestionHolder) listItemLinearView1.getChildAt(gamePlayer == GAME_PLAYER_MULTI ? 1 : 2).getTag();
		
		lastHolder.setOnTouchListener(null);
		
		mScore.answer++;
		answerPosition++;
		
		if(trueAnswer) {
			// Classic scores each correct answer by its position: the fourth answer adds 4, so
			// four correct answers in a row total 1 + 2 + 3 + 4 = 10.
			mScore.score += gameMode == R.id.miClassic ? answerPosition : 1;
			mScore.correct++;
			playSongNote();
		} else {
			if(gameMode == R.id.miTimer) {
				// Here the mode is always timer, so the expression subtracts 1; the score never
				// drops below 0.
				mScore.score -= gameMode == R.id.miClassic ? answerPosition : 1;
				if(mScore.score < 0)
					mScore.score = 0;
			} else {
				handler.removeCallbacks(timerCallback);
				handler.removeCallbacks(timerCallback2);
				if(gamePlayer == GAME_PLAYER_MULTI) 
					mScore2.score += gameMode == R.id.miClassic ? answerPosition : 1;
				playWrongSongNote();
				//lose 
				if(!isMute) {
					// The lose sound comes 500 ms later, and isMute is checked again when it
					// plays.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!isMute)
								MediaPlayer.create(MainActivity.this, R.raw.alose).start();
						}
					}, 500);
				}
				postStopGame(true);
				return;
			}
		}
		
		// The answered row is emptied so it carries no question while it scrolls away and is
		// reused.
		lastHolder.setQuestion(null);
		ViewHelper.setBackground(v, new ColorDrawable(android.graphics.Color.WHITE));

		playerInfo2.setText(String.valueOf(mScore.score));
		
		switch(gameMode) {
		case R.id.miClassic:
			playerInfo2.setText(mScore.answer + "/" + GAME_LEVEL_QUESTIONS[gameLevel]);
			progressBar1.setProgress(mScore.answer);
			break;
		}
		
		// Classic ends as won once the number of answers reaches the level's question count.
		if(answerPosition >= GAME_LEVEL_QUESTIONS[gameLevel] && gameMode == R.id.miClassic) {
			stopGame(false);
		} else {
			if(nextHolder.question != null) {
				tvMath.setText(nextHolder.question.getMath(gameType));
			}
		
			int duration = gameMode == R.id.miPro ? 150 : 250;
			
			// Scrolls down one row; the listener then moves the top row to the end and jumps back
			// to offset 0, so the rows keep their places on screen while the top row is reused at
			// the bottom.
			listItemView1.smoothScrollTo(itemHeight * 1, duration, new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					//Move first item to last
					View v = listItemLinearView1.getChildAt(0);
					listItemLinearView1.removeView(v);
					listItemLinearView1.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
					
					listItemView1.scrollTo(0, 0);
					
					QuestionHolder qh = (QuestionHolder)v.getTag();
					Questions q;
					
					// Rows are refilled only while the classic game still has questions for them.
					// For example, easy (25 questions) with 13 rows in single player refills while
					// answerPosition + 13 <= 26, that is up to the 13th answer; after that,
					// recycled rows become green filler.
					if(gameMode != R.id.miClassic || (gameMode == R.id.miClassic && (answerPosition + questionHolders.length) <= GAME_LEVEL_QUESTIONS[gameLevel] + (gamePlayer == GAME_PLAYER_MULTI ? 0 : 1))) {
						// The new bottom row gets the question after those already shown: with 13
						// rows, the first answer (answerPosition 1) loads question 13 after the
						// first rows took 0 to 12.
						q = getQuestion(answerPosition + questionHolders.length - 1);
						qh.setQuestion(q);
						qh.setAllBackground(R.color.white);
					}
					else  {
						qh.setQuestion(null);
						qh.setAllBackground(R.color.green_darker);
					}
						
					// After the shift, nextHolder is in the active position and becomes the row
					// that takes touches.
					nextHolder.setOnTouchListener(mOnAnswerTouchListener);
					nextHolder.setClickable(true);
					
					//Restart the countdown for the next question
					if(gameMode == R.id.miPro) {
						mScore.time = (gameType == GAME_TYPE_TITLE_ONLY ? GAME_PRO_TITLE_TIMES[gameLevel] : 1000);
						handler.post(timerCallback);
					}		
				}
			});
		}
	}

	/**
	 * Wraps to the first note after the last: with 20 notes, index 19 is followed by 0.
	 */
	int getNextPlaySongIndex() {
		return playSongIndex + 1 < songNoteIds.length ? (playSongIndex + 1) : 0;
	}
	
	/**
	 * Plays a random note other than the next correct one, so a wrong answer sounds out of tune.
	 */
	void playWrongSongNote() {
		if(isMute || songNoteIds == null)
			return;
		int next = getNextPlaySongIndex();
		int pos;
		do {
			pos = new Random().nextInt(songNoteIds.length);
		} while(pos == next);
	
		MediaPlayer m = MediaPlayer.create(this, songNoteIds[pos]);
		mMediaPlayerBuffer.add(m);
		m.start();
	}
	
	/**
	 * Moves to the next song note and plays it; when the buffer passes five players, the oldest is
	 * released and removed, with release errors ignored.
	 */
	void playSongNote() {
		if(!isMute && songNoteIds != null) {
			playSongIndex = getNextPlaySongIndex();
			MediaPlayer m = MediaPlayer.create(this, songNoteIds[playSongIndex]);
			mMediaPlayerBuffer.add(m);
			m.start();
			
			if(mMediaPlayerBuffer.size() > 5) {
				try {
					mMediaPlayerBuffer.get(0).release();	
				} catch (Exception e) {
				}
				mMediaPlayerBuffer.remove(0);
			}
		}
	}
	
	/**
		 * ===============================================================
		 			ANSWER (PLAYER 2)
		   ===============================================================
		 */
	
	int answerPosition2 = 0;
	Scores mScore2 = new Scores(0);
	
	/**
	 * Player 2's version of onAnswer. Because player 2's list is stored in reverse, the active row
	 * is the last child and the next row is the one before it.
	 */
	private void onAnswer2(View v, boolean trueAnswer) {
		if(gameMode == R.id.miPro) {
			handler.removeCallbacks(timerCallback2);
			timeRun2 = false;
		} else {
			if(!timeRun2)
			handler.post(timerCallback2);
		}
		
		QuestionHolder lastHolder = (QuestionHolder) listItemLinearView2.getChildAt(listItemLinearView2.getChildCount() - 1).getTag();
		QuestionHolder nextHolder = (QuestionHolder) listItemLinearView2.getChildAt(listItemLinearView2.getChildCount() - 2).getTag();
		
		lastHolder.setOnTouchListener(null);
		
		mScore2.answer++;
		answerPosition2++;
		
		if(trueAnswer) {
			mScore2.score += gameMode == R.id.miClassic ? answerPosition2 : 1;
			mScore2.correct++;
			playSongNote();
		} else {
			if(gameMode == R.id.miTimer) {
				mScore2.score -= gameMode == R.id.miClassic ? answerPosition2 : 1;
				if(mScore2.score < 0)
					mScore2.score = 0;
			} else {
				handler.removeCallbacks(timerCallback);
				handler.removeCallbacks(timerCallback2);
				if(gamePlayer == GAME_PLAYER_MULTI) 
					mScore.score += gameMode == R.id.miClassic ? answerPosition : 1;
				playWrongSongNote();
				//lose 
				if(!isMute)
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MediaPlayer.create(MainActivity.this, R.raw.alose).start();
						}
					}, 500);
				postStopGame(true);
				return;
			}
		}
		
		lastHolder.setQuestion(null);
		ViewHelper.setBackground(v, new ColorDrawable(android.graphics.Color.WHITE));

		playerInfo22.setText(String.valueOf(mScore2.score));
		switch(gameMode) {
		case R.id.miClassic:
			playerInfo22.setText(mScore2.answer + "/" + GAME_LEVEL_QUESTIONS[gameLevel]);
			progressBar2.setProgress(mScore2.answer);
			break;
		}
		
		if(answerPosition2 >= GAME_LEVEL_QUESTIONS[gameLevel] && gameMode == R.id.miClassic) {
			stopGame(false);
		} else {
			if(nextHolder.question != null) {
				tvMath2.setText(nextHolder.question.getMath(gameType));
			}

			int duration = gameMode == R.id.miPro ? 150 : 250;			
			// Scrolls to rows − 2 row heights; the listener then moves the last child to the front
			// and jumps back to the bottom offset, reusing the answered row at the far end.
			listItemView2.smoothScrollTo(itemHeight * (questionHolders2.length - 2), duration, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					//Move last item to first
					View v = listItemLinearView2.getChildAt(listItemLinearView2.getChildCount() - 1);
					listItemLinearView2.removeView(v);
					listItemLinearView2.addView(v, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
					listItemView2.scrollTo(0, questionHolders2.length * itemHeight);
					QuestionHolder qh = (QuestionHolder)v.getTag();
					
					// Player 2's refill check. With easy (25 questions) and 13 rows, rows turn
					// into green filler once answerPosition2 + 13 > 26, so from the 14th answer
					// on.
					if(gameMode == R.id.miClassic && answerPosition2 + questionHolders2.length > GAME_LEVEL_QUESTIONS[gameLevel] + 1) {
						qh.setQuestion(null);
						qh.setAllBackground(R.color.green_darker);
					}
					else {
						// Same question index as player 1 uses for this many answers, so both
						// players meet the same sequence of questions.
						Questions q = getQuestion(answerPosition2 + questionHolders2.length - 1);
						qh.setQuestion(q);
						qh.setAllBackground(R.color.white);
					}
					
					nextHolder.setOnTouchListener(mOnAnswerTouchListener2);
					nextHolder.setClickable(true);
					
					if(gameMode == R.id.miPro) {
						mScore2.time = (gameType == GAME_TYPE_TITLE_ONLY ? GAME_PRO_TITLE_TIMES[gameLevel] : 1000);
						handler.post(timerCallback2);
					}
				}
			});
		}
	}

	/**
	 * Cancels both clocks at once, then shows the result 700 ms later, leaving a pause after the
	 * final tap.
	 */
	private void postStopGame(final boolean lose) { 
		handler.removeCallbacks(timerCallback);
		handler.removeCallbacks(timerCallback2);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopGame(lose);		
			}
		}, 700);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(currentScreen.getId() == R.id.layoutPlayer1) {
				if(answerPosition == 0) {
					nextMenu();
					handler.removeCallbacks(timerCallback);
					handler.removeCallbacks(timerCallback2);
					findViewById(R.id.layoutAdsBanner).setVisibility(View.VISIBLE);
					switchScreen(R.id.layoutPlayerOption);
				} else {
					stopGame(true);
				}
			} else {
				if(currentScreen.getId() != R.id.layoutHome) {
					nextMenu();
					switchScreen(R.id.layoutHome);
				} else {
					
					nextMenu();
					Alert.show(this, R.string.WANT_EXIT, new BaseDialog.OnButtonClickListener() {
						@Override
						public void onClick(DialogInterface dlg, Button btn) {
							nextMenu();
							dlg.dismiss();
							if(btn.getId() == R.string.YES) {
								foreClose();
							}
						}
					}, new int[] {
							R.string.YES,
							R.string.CANCEL,
					});
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Finds the current screen in each row of sequenceScreen, never as a row's last entry, and
	 * returns true if the target comes later in that row or false if it comes earlier. Home to
	 * options gives true; the level picker back to home gives false.
	 */
	private boolean isNextScreen(int screen) {
		boolean result = false;
		for(int s = 0; s < sequenceScreen.length; s++) {
			for(int i = 0; i < sequenceScreen[s].length - 1; i++) {
				if(sequenceScreen[s][i] == currentScreen.getId()) {
					for(int j = 0; j < i; j++) {
						if(sequenceScreen[s][j] == screen)
							return result;
					}

					for(int j = i + 1; j < sequenceScreen[s].length; j++) {
						if(sequenceScreen[s][j] == screen) {
							return true;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Maps menu ids to their layouts, and the three game ids also set gameMode. When leaving the
	 * play area for the level picker it only restores the option panel; otherwise it stacks the
	 * two screens by direction, shows the new one and animates the old one out.
	 */
	private void switchScreen(int screen) {
		if(currentScreen != null && currentScreen.getId() == screen)
			return;
		
		switch(screen) {
		case R.id.miClassic:
			screen = R.id.layoutPlayerOption;
			gameMode = R.id.miClassic;
			break;
		case R.id.miTimer:
			screen = R.id.layoutPlayerOption;
			gameMode = R.id.miTimer;
			break;
		case R.id.miPro:
			screen = R.id.layoutPlayerOption;
			gameMode = R.id.miPro;
			break;
		case R.id.miLeaderboards:
			screen = R.id.layoutLeaderboards;
			RenApp.onView("Leaderboards screen");
			break;
		case R.id.miOption:
			screen = R.id.layoutOptions;
			RenApp.onView("Option screen");
			break;
		}

		boolean next = isNextScreen(screen);
		
		// The play area and the level picker differ only in the option panel, so returning to the
		// picker needs no animation; any other target starts from the picker screen.
		if(currentScreen.getId() == R.id.layoutPlayer1) {
			if(screen == R.id.layoutPlayerOption) {
				findViewById(R.id.layoutPlayerOption_option_panel).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutPlayer2).setVisibility(View.GONE);
				initListLevelView();
				
				currentScreen = findViewById(R.id.layoutPlayerOption);
				return;
			} 
			currentScreen = findViewById(R.id.layoutPlayerOption);
		} 
		
		final View v = findViewById(screen);
		
		if(v == null || v.getId() == currentScreen.getId())
			return;
	
		// Direction from isNextScreen decides which of the two screens is stacked above the other
		// during the slide.
		ViewHelper.setChildIndex(currentScreen, next ? 1 : 0);
		ViewHelper.setChildIndex(v, next ? 0 : 1);
		
		v.setVisibility(View.VISIBLE);
		
		if(screen == R.id.layoutPlayerOption) {
			findViewById(R.id.layoutPlayer2).setVisibility(View.GONE);
			setGameType(gameType);
		}  
		
		// Moves to or from home by sliding the menu items out in alternating directions; other
		// moves slide the old screen out.
		if(currentScreen.getId() == R.id.layoutHome || screen == R.id.layoutHome) {
			Animation aLeft = AnimationUtils.loadAnimation(this, screen == R.id.layoutHome ?  
					R.anim.slide_in_from_left : R.anim.slide_out_right_to_left);
			
			Animation aRight = AnimationUtils.loadAnimation(this,  screen == R.id.layoutHome ?
					R.anim.slide_in_from_right : R.anim.slide_out_left_to_right);
			
			miClassic.startAnimation(aLeft);
			miTimer.startAnimation(aRight);
			miPro.startAnimation(aLeft);
			miLeaderboards.startAnimation(aRight);
			miOption.startAnimation(aLeft);
			miMoreApp.startAnimation(aRight);
			
			// All six items share two Animation objects, and the switch completes when aRight
			// ends: the old screen is hidden and currentScreen updated.
			aRight.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					currentScreen.setVisibility(View.GONE);
					currentScreen = v;
					
					if(currentScreen.getId() == R.id.layoutHome) {
						RenApp.onCheckRating(getPreferences());
					}
				}
			});
		} else {
			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_to_left);
			slideOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					currentScreen.setVisibility(View.GONE);
					currentScreen = v;
				}
			});
			currentScreen.startAnimation(slideOut);
		}
		
	}
	
	/**
	 * Formats milliseconds as seconds with three decimals, adding minutes past 60 seconds. 0 or
	 * less gives "0''", 5432 gives "5.432''", and 65007 gives "1'05.007''": one minute is removed,
	 * the seconds are padded to two digits, and the milliseconds to three.
	 */
	public static String timeToString(long time) {
		String result = "";
		if(time <= 0)
			result = "0''";
		else {
			long sec = time / 1000;
			if(sec >= 60) {
				long min = sec / 60;
				result += min + "'";
				time -= min * 60000;
			}
			
			result += ((time / 1000 < 10 && !StringHelper.isNullOrEmpty(result)) ? "0" : "") + (time / 1000);
			String millis = "00" + String.valueOf(time % 1000);
			result += ".";
			result += (millis).substring(millis.length() - 3);
			result += "''";
		}
		return result;
	}
	
	/**
	 * Moves the ad banner to position index within its parent and saves the choice.
	 */
	private void setAdsPosition(int index) {
		View vg = findViewById(R.id.layoutAdsBanner);
		getSharedPreferences().edit().putInt(KEY_OPT_ADS, index).commit();
		if(vg != null) {
			ViewHelper.addChildView((ViewGroup)vg.getParent(), vg, index);
		}	
	}
	
	/**
	 * Changes the resources' locale and saves the language it actually reports, then rewrites
	 * every label set in code, since those do not follow a locale change by themselves.
	 */
	private void setLanguage(String lang) {
		getResources().updateLocale(lang);
		
		SharedPreferences sp = getSharedPreferences();
		
		sp.edit().putString(KEY_OPT_LANGUAGE, getResources().getConfiguration().locale.getLanguage()).commit();
		String[] arr = getResources().getStringArray(R.array.LB_OPT_LANGUAGES);
		int langIndex = 0;
		// "vi" maps to entry 1 and "in" to entry 2 of LB_OPT_LANGUAGES; any other code shows entry
		// 0.
		if(lang.equals("vi"))
			langIndex = 1;
		else if(lang.equals("in"))
			langIndex = 2;
		
		((TextView) optLanguage.getChildAt(1)).setText(arr[langIndex]);
		((TextView) optAds.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_ADS_POS)[sp.getInt(KEY_OPT_ADS, 1)]);
		((TextView) optTheme.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_THEMES)[gameTheme]);
		((TextView) optSound.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_SOUNDS)[sp.getInt(KEY_OPT_SOUND, 0)]);
		((TextView) optFontSize.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_FONT_SIZES)[sp.getInt(KEY_OPT_FONT, 0)]);
		((TextView) optType.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_TYPES)[gameType]);
		((TextView) optPlayer.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_PLAYERS)[gamePlayer]);
		((TextView) optSong.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_SONGS)[sp.getInt(KEY_OPT_SONG, 0)]);
		
		((TextView)findViewById(R.id.tvResultInfo1)).setText(R.string.app_name);
		((TextView)findViewById(R.id.tvResultPlayer1)).setText(R.string.LB_PLAYER_1);
		((TextView)findViewById(R.id.tvResultPlayer2)).setText(R.string.LB_PLAYER_2);
		((TextView)findViewById(R.id.btnShare)).setText(R.string.SHARE);
		((TextView)findViewById(R.id.btnReplay)).setText(R.string.REPLAY);
		((TextView)findViewById(R.id.btnExit)).setText(R.string.EXIT);
		
		((TextView)findViewById(R.id.tvLeaderboardTitle)).setText(R.string.MENU_LEADERBOADS);
		// The help panel shows only when the app_id resource is set.
		TextView tv = (TextView)findViewById(R.id.tvLeaderboardHelper);
		tv.setText(R.string.HELP_LEADERBOARDS);
		((ViewGroup)tv.getParent()).setVisibility(StringHelper.isNullOrEmpty(getResources().getText(R.string.app_id, "")) ? View.GONE : View.VISIBLE);
		
		
		((DropdownImageView) findViewById(R.id.divleaderboard)).clear();
		((DropdownImageView) findViewById(R.id.divleaderboard)).add(R.string.RESET);
		((DropdownImageView) findViewById(R.id.divleaderboard)).add(R.string.SHARE);

		int modeIndex = 0;
		if(gameMode == R.id.miTimer)
			modeIndex = 1;
		else if(gameMode == R.id.miPro)
			modeIndex = 2;
		
		((TextView)optMode.getChildAt(1)).setText(getResources().getStringArray(R.array.LB_OPT_MODES)[modeIndex]);
	}
	
	/**
	 * Builds a resource name from mode, type and level and returns its string. If no such resource
	 * exists, getIdentifier returns 0 and getString throws Resources.NotFoundException, which
	 * stopGame's try block catches.
	 */
	public String getCurrentLeaderboardId() {
		int gameMode = this.getGameModeIndex();
		String name = "leaderboard_" + GAME_MODES[gameMode] + "_" + GAME_TYPE[this.gameType] + "_" + GAME_LEVEL[this.gameLevel];
		int id = this.getResources().getIdentifier(name, "string", this.getPackageName());
		return getString(id);
	}
	
	/*
	 * Achievement
	 */
	public void submitGooglePlayGameService(boolean lose, int score) {
		if(mGoogleApiClient.isConnected() && !StringHelper.isNullOrEmpty(getResources().getText(R.string.app_id, ""))) {
			
			//Leadboards			
			Games.Leaderboards.submitScore(mGoogleApiClient, getCurrentLeaderboardId(), score);
			
			//Achievements
			switch(gameMode) {
			case R.id.miClassic:
				mAchievementHelper.increment(R.string.achievement_play_classic_mode_10_times, 
						R.string.achievement_play_classic_mode_100_times,
						R.string.achievement_play_classic_mode_100_times);
				break;
			case R.id.miTimer:
				mAchievementHelper.increment(R.string.achievement_play_timer_mode_10_times, 
						R.string.achievement_play_timer_mode_100_times,
						R.string.achievement_play_timer_mode_100_times);
				break;
				
			case R.id.miPro:
				mAchievementHelper.increment(R.string.achievement_play_quick_mode_10_times, 
						R.string.achievement_play_quick_mode_100_times,
						R.string.achievement_play_quick_mode_100_times);
				break;
			}
			
			
			switch(gameType) {
			case MainActivity.GAME_TYPE_ANSWER:
				mAchievementHelper.increment(R.string.achievement_play_answer_type_25_times,
						R.string.achievement_play_answer_type_250_times,
						R.string.achievement_play_answer_type_2500_times);
				break;
			case MainActivity.GAME_TYPE_BOOL:
				mAchievementHelper.increment(R.string.achievement_play_truefalse_type_20_times,
						R.string.achievement_play_truefalse_type_200_times,
						R.string.achievement_play_truefalse_type_2000_times);
				break;
				
			case MainActivity.GAME_TYPE_TITLE_ONLY:
				mAchievementHelper.increment(R.string.achievement_play_title_type_15_times,
						R.string.achievement_play_title_type_150_times,
						R.string.achievement_play_title_type_1500_times);
				
				// Title-only games that did not end in a loss, with every player having answered,
				// also advance the classic-mode tiers.
				if(!lose && !isCancelPlay())
					mAchievementHelper.increment(R.string.achievement_play_classic_mode_10_times,
							R.string.achievement_play_classic_mode_100_times,
							R.string.achievement_play_classic_mode_1000_times);
				break;
			}
			
			switch(gameLevel) {
			case 0:
				mAchievementHelper.increment(R.string.achievement_play_easy_level_30_times,
					R.string.achievement_play_easy_level_300_times,
					R.string.achievement_play_easy_level_3000_times);
				break;
				
			case 1:
				mAchievementHelper.increment(R.string.achievement_play_medium_level_35_times,
						R.string.achievement_play_medium_level_350_times,
						R.string.achievement_play_medium_level_3500_times);
				break;
				
			case 2:
				mAchievementHelper.increment(R.string.achievement_play_hard_level_40_times,
						R.string.achievement_play_hard_level_400_times,
						R.string.achievement_play_hard_level_4000_times);
				break;
				
			case 3:
				mAchievementHelper.increment(R.string.achievement_play_very_hard_level_50_times,
						R.string.achievement_play_very_hard_level_500_times,
						R.string.achievement_play_very_hard_level_5000_times);
				break;
			}
			
			
			// Two-player games also advance the medium-level tiers.
			if(gamePlayer == GAME_PLAYER_MULTI) {
				mAchievementHelper.increment(R.string.achievement_play_medium_level_35_times,
						R.string.achievement_play_medium_level_350_times,
						R.string.achievement_play_medium_level_3500_times);
			}
		}
	}
	
	//=================================================================================
	//Leaderboards !!!
	//=================================================================================
	
	DropdownImageView.OnSelectedListener mOnLeaderboardMenuItemClickListener = new DropdownImageView.OnSelectedListener() {
		@Override
		public void onSelected(DropdownImageView titleView,	DropdownImageView.ItemView item) {
			switch(item.getId()) {
			case R.string.SHARE:
				onShareLeaderboards();
				break;
			case R.string.RESET:
				onResetLeaderboards();
				break;
			}
		}
	};
	
	/**
	 * Builds a text with every stored best, nested mode, then type, then level, using tabs for
	 * indenting, and shares it.
	 */
	void onShareLeaderboards() {
		String[] types = getResources().getStringArray(R.array.LB_OPT_TYPES);
		String[] levels = getResources().getStringArray(R.array.LB_OPT_LEVELS);
		String[] modes = getResources().getStringArray(R.array.LB_OPT_MODES);
		
		SharedPreferences sp = getSharedPreferences();
		
		String content = RenApp.makeShareHeader(this, R.string.FREE_ANDROID_GAME);
		content += getString(R.string.MENU_LEADERBOADS) + "\r\n";
		for(int gameMode = 0; gameMode < modes.length; gameMode++) {
			content += getString(R.string.LB_OPT_MODE) + ": " + modes[gameMode] + "\r\n\t";
			
			for(int gameType = 0; gameType < types.length; gameType++) {
				content += getString(R.string.LB_OPT_TYPE) + ": " + types[gameType] + "\r\n\t\t";
				
				for(int gameLevel = 0; gameLevel < levels.length; gameLevel++) {
					content += levels[gameLevel]
							+ ": " + 
							new Scores(sp.getString(KEY_GAME_BEST + gameMode + gameType + gameLevel, "")).getAverageScore();
					
					//End game level
					if(gameLevel == levels.length - 1) {
						if(gameType == types.length - 1) {
							content += "\r\n\r\n";
						} else {
							content += "\r\n\t";
						}
					} else {
						content += "\r\n\t\t";
					}
				}
			}
		}
			
		RenApp.share(this, "["+ getString(R.string.app_name) + "] " + getString(R.string.MENU_LEADERBOADS), content);
	}
	
	/**
	 * Asks first and does nothing unless YES is chosen. It then writes an empty string under every
	 * mode, type and level key in one commit and rebuilds the pages so the tabs show the cleared
	 * values.
	 */
	void onResetLeaderboards() {
		Alert.show(this, R.string.Q_RESET, new BaseDialog.OnButtonClickListener() {
			@Override
			public void onClick(DialogInterface dlg, Button btn) {
				String[] types = getResources().getStringArray(R.array.LB_OPT_TYPES);
				String[] levels = getResources().getStringArray(R.array.LB_OPT_LEVELS);
				String[] modes = getResources().getStringArray(R.array.LB_OPT_MODES);
				
				dlg.dismiss();
				if(btn.getId() != R.string.YES) return;
				SharedPreferences.Editor edit = getSharedPreferences().edit();
				for(int gameMode = 0; gameMode < modes.length; gameMode++) {
					for(int gameType = 0; gameType < types.length; gameType++) {
						for(int gameLevel = 0; gameLevel < levels.length; gameLevel++) {
							edit.putString(KEY_GAME_BEST + gameMode + gameType + gameLevel, "");
						}
					}
				}
				edit.commit();
				pageView.setAdapter(createAdapter());
			}
		}, new int[] {
				R.string.YES,
				R.string.NO,
		});
	}

	
	/**
	 * The tapped cell's tag gives the mode, type and level. When connected, it opens the Play
	 * Games leaderboard for that combination; otherwise it starts a connection.
	 */
	View.OnClickListener mOnLeaderboardItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if(TEST)
					toast("mOnLeaderboardItemClickListener.onClick()", Toast.LENGTH_SHORT);
				
				GameInfo conf = (GameInfo) v.getTag();
				if (!StringHelper.isNullOrEmpty(getResources().getText(R.string.app_id, ""))) {
					if (mGoogleApiClient.isConnected()) {
						startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, conf.getLeaderboardId()), REQUEST_LEADERBOARD);
					} 
					else {
						mGoogleApiClient.connect();
					}
				}
			} 
			catch (Exception e) {
				if(TEST)
					toast("mOnLeaderboardItemClickListener.onClick() exception: " + e.toString());
			}
		}
	};
	
	/**
	 * onActivityResult acts only on RC_SIGN_IN, so results with this code go no further than
	 * super.
	 */
	static final int REQUEST_LEADERBOARD = 2351;
	
	/**
	 * Inner so it can use the Activity's resources and toast; MyFragment creates one per level
	 * cell through the owning Activity.
	 */
	class GameInfo {
		public int gameMode = 0;
		public int gameType = 0;
		public int gameLevel = 0;
		public GameInfo(int mode, int type, int level) {
			this.gameMode = mode;
			this.gameType = type;
			this.gameLevel = level;
		}
		
		public String getLeaderboardId() {
			String name = "leaderboard_" + GAME_MODES[gameMode] + "_" + GAME_TYPE[gameType] + "_" + GAME_LEVEL[gameLevel];
			if(TEST)
				toast("Current leaderboardId= " + name);
			
			int id = getResources().getIdentifier(name, "string", getPackageName());
			return getString(id);
		}
	}
	
	@SuppressLint("ValidFragment")
	public static class MyFragment extends Fragment {
		int gameMode;
		public MyFragment(int gameMode) {
			this.gameMode = gameMode;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.list_top_fragment, null);
			loadData(vg);
			return vg;
		}
		
		/**
		 * Walks list_top_fragment: each type row has its name in child 0 and one cell per level
		 * after it. Each cell gets a GameInfo tag, a click listener when app_id is set, and its
		 * best value in child 1: time for classic, score for the other modes.
		 */
		public void loadData(ViewGroup vg) {
			String[] types = getResources().getStringArray(R.array.LB_OPT_TYPES);
			String[] levels = getResources().getStringArray(R.array.LB_OPT_LEVELS);
			SharedPreferences sp = ((MainActivity) getActivity()).getSharedPreferences();
			ViewGroup list = (ViewGroup)vg.getChildAt(0);
			for(int gameType = 0; gameType < types.length; gameType++) {
				ViewGroup item =  (ViewGroup)list.getChildAt(gameType);
				((TextView)item.getChildAt(0)).setText(types[gameType]);
				for(int gameLevel = 0; gameLevel < levels.length; gameLevel++) {
					LinearLayout sl = (LinearLayout)item.getChildAt(gameLevel + 1);
					// Calls the Activity's inner GameInfo constructor through the Activity
					// instance returned by getActivity().
					sl.setTag(((MainActivity) getActivity()).new GameInfo(gameMode, gameType, gameLevel));
					sl.setAddStatesFromChildren(true);
					if (!StringHelper.isNullOrEmpty(getResources().getText(R.string.app_id, ""))) {
						sl.setOnClickListener(((MainActivity) getActivity()).mOnLeaderboardItemClickListener);
					}
					Scores score = new Scores(sp.getString(KEY_GAME_BEST + gameMode + gameType + gameLevel, ""));
					((TextView)sl.getChildAt(1)).setText(gameMode == 0 ? timeToString(score.time) : String.valueOf(score.score));
				}
			}
		}
	}
	
	/**
	 * A new adapter is made on each call, so setting it reloads all three pages from preferences;
	 * titles are the LB_OPT_MODES entries in upper case.
	 */
	public PageViewStateAdapter createAdapter() {
		return new PageViewStateAdapter(this.pageView) {
			@Override
			public int getCount() {
				return 3;
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				String[] modes = getResources().getStringArray(R.array.LB_OPT_MODES);
				return modes[position].toUpperCase(getResources().getConfiguration().locale);
			}
			
			@Override
			public Fragment getItem(int pos) {
				return new MyFragment(pos);
			}
		};
	}
   
	PageView pageView;

	/**
	 * GooglePlay Achievement
	 */
	class AchievementHelper {
		private GoogleApiClient mGoogleApiClient;
		private AchievementBuffer mBuffer;
		public AchievementHelper(GoogleApiClient googleApiClient) {
			mGoogleApiClient = googleApiClient;
		}
		
		public boolean isLoad() {
			return mBuffer != null;
		}
		
		/**
		 * Works only while connected. A load starts when there is no list yet or reload is true;
		 * its callback stores the list and hides the progress dialog. Returns true only when a
		 * load was started.
		 */
		public boolean load(boolean reload) {
			boolean started = false;
			if(mGoogleApiClient.isConnected()) {
				showProgressDialog(R.string.LOADING);
				if ((mBuffer == null) || (mBuffer != null && reload)) {
					Games.Achievements.load(mGoogleApiClient, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
						@Override
						public void onResult(Achievements.LoadAchievementsResult result) {
							mBuffer = result.getAchievements();
							hideProgressDialog();
						}
					});
					started = true;
				}
			}
			return started;
		}
		
		public Achievement get(int pos) {
			return mBuffer != null ? mBuffer.get(pos) : null;
		}
		
		/**
		 * Searches the loaded list by achievement id; returns null before anything is loaded or
		 * when the id is not found.
		 */
		public Achievement get(String achievementId) {
			if(mBuffer != null) {
				for(int i = 0; i < mBuffer.getCount(); i++) {
					Achievement a = mBuffer.get(i);
					if(a.getAchievementId().equals(achievementId))
						return a;
				}
			}
			return null;
		}
		
		/**
		 * Checks the given ids in order and stops at the first hidden achievement. That one is
		 * revealed and incremented by one; if none is hidden, the last one checked is incremented.
		 * With tier 10 revealed and tier 100 hidden, a call reveals and increments tier 100.
		 */
		public void increment(int...achievementResIds) {
			if(achievementResIds != null && isLoad()) {
				if(TEST)
					toast("Find increment achievement");

				Achievement a;
				int i = 0;
				//Look for the first hidden achievement among the ids
				do {
					a = mAchievementHelper.get(MainActivity.this.getString(achievementResIds[i]));
					++i;
				} while((a == null || a.getState() != Achievement.STATE_HIDDEN) && i < achievementResIds.length);
				
				if(a != null) {
					if(TEST)
						toast("Increment achievement: " + a.getName());
					
					if(a.getState() == Achievement.STATE_HIDDEN)
						Games.Achievements.reveal(mGoogleApiClient, a.getAchievementId());
					Games.Achievements.increment(mGoogleApiClient, a.getAchievementId(), 1);
				}
			}
		}
	}		
}
