/*
 * Tests the dialog classes on an hdpi Activity. It covers Alert and ConfirmDialog titles, messages
 * and buttons, BaseDialog sizing and button-row bookkeeping, the progress dialog, and
 * PickLanguageDialog with its TranslateDialog. Button clicks go through l, which records the
 * button id and dismisses the dialog. The language tests start stub servers, write string files
 * under the resource directory, and poll the main looper until loading placeholders are replaced.
 */
package com.elrilio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilio.R;
import com.elrilio.app.RenFragmentActivity;
import com.elrilio.app.RenResources;
import com.elrilio.app.RenResources.LanguageInfo;
import com.elrilio.io.File;
import com.elrilio.menu.Item;
import com.elrilio.menu.ListItemView;
import com.elrilio.menu.ProductItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class DialogTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own Activity and an empty
	 * pressed list.
	 */
	final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	final List<Integer> pressed = new ArrayList<Integer>();
	/**
	 * Recording the id and dismissing here lets a test check both which button was pressed and
	 * that the dialog closed.
	 */
	final BaseDialog.OnButtonClickListener l = new BaseDialog.OnButtonClickListener() {
		public void onClick(android.content.DialogInterface d, Button b) {
			pressed.add(b.getId());
			d.dismiss();
		}
	};

	/**
	 * Robolectric's paused main looper does not run posted work until it is idled, so tests call
	 * this after actions that post.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(BaseDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String message(BaseDialog d) {
		// The message is expected as the first child of the content view.
		return ((TextView) d.getContentView().getChildAt(0)).getText().toString();
	}

	static List<String> buttons(BaseDialog d) {
		List<String> s = new ArrayList<String>();
		for (Button b : d.getButtons())
			s.add(b.getId() + " " + b.getText());
		return s;
	}

	@Test
	public void alertShowsMessageTitleIconButtonsAndReportsThePressedOne() {
		// ERROR is shared static state; with its icon resource cleared, the asserts below still
		// expect a visible icon with a drawable.
		BaseDialog.ERROR.iconResId = 0;
		BaseDialog e = Alert.error(a, R.string.ERR_NO_CONNECTION, l);
		assertSame(e, ShadowDialog.getLatestDialog());
		assertEquals("No Internet connection.", message(e));
		assertEquals("Error", text(e, android.R.id.title));
		assertEquals(View.VISIBLE, e.findViewById(R.id.titleBar).getVisibility());
		ImageView icon = (ImageView) e.findViewById(android.R.id.icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertNotNull(icon.getDrawable());
		assertEquals(Arrays.asList(R.string.OK + " OK"), buttons(e));

		Alert q = Alert.show(a, R.string.WANT_EXIT, l, R.string.YES, R.string.CANCEL);
		// No title was given, so the title bar is hidden.
		assertEquals(View.GONE, q.findViewById(R.id.titleBar).getVisibility());
		assertEquals("Do you want to exit?", message(q));
		// Clicking through l both records YES and dismisses the dialog.
		q.getButtons()[0].performClick();
		assertEquals(Arrays.asList(R.string.YES), pressed);
		assertFalse(q.isShowing());
	}

	@Test
	public void confirmDialogTakesItsThemesTitleAndButtons() {
		// The QUESTION kind supplies the Question title and the Yes/No buttons without further
		// calls.
		ConfirmDialog d = new ConfirmDialog(a, BaseDialog.QUESTION);
		d.show();
		assertEquals("Question", text(d, android.R.id.title));
		assertEquals(Arrays.asList(R.string.YES + " Yes", R.string.NO + " No"), buttons(d));
		// A listener set after show still receives the clicks.
		d.setOnButtonClickListener(l);
		d.getButtonAt(1).performClick();
		assertEquals(Arrays.asList(R.string.NO), pressed);
	}

	@Test
	public void baseDialogShowsItsTitleAndMinimumSizes() {
		BaseDialog d = new BaseDialog(a);
		d.setTitle(R.string.LANGUAGE);
		d.setMinimumWidth(250);
		d.setMinimumHeight(200);
		d.show();
		// Runs posted work before any title or size is read.
		idle();
		assertEquals("Language", text(d, android.R.id.title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.titleBar).getVisibility());
		// The minimum sizes set above land on the content view's parent; the content view keeps
		// its own minimum width.
		View root = (View) d.getContentView().getParent();
		assertEquals(250, root.getMinimumWidth());
		assertEquals(200, root.getMinimumHeight());
		assertEquals(420, d.getContentView().getMinimumWidth());
		assertEquals(Arrays.asList(R.string.OK + " OK"), buttons(d));
	}

	@Test
	public void setButtonsAndClearButtonKeepListAndViewsTogether() {
		BaseDialog d = new BaseDialog(a);
		d.show();
		d.setButtons(R.string.YES, R.string.NO);
		ViewGroup row = (ViewGroup) d.findViewById(R.id.layout_buttons);
		// Two buttons give three row children, so the row holds one view besides the buttons.
		assertEquals(3, row.getChildCount());
		assertEquals(2, d.getButtons().length);
		// With buttons present the dialog is not cancelable; clearButton empties the row, hides
		// the divider and makes it cancelable again.
		assertFalse(shadowOf(d).isCancelable());
		d.clearButton();
		assertEquals(0, row.getChildCount());
		assertEquals(0, d.getButtons().length);
		assertEquals(View.GONE, d.findViewById(R.id.divider).getVisibility());
		assertTrue(shadowOf(d).isCancelable());
	}

	@Test
	public void progressDialogShowsLoadingUntilHidden() {
		RenFragmentActivity f = Robolectric.buildActivity(RenFragmentActivity.class).setup().get();
		f.showProgressDialog(R.string.LOADING);
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(p.isShowing());
		assertEquals("Loading…", shadowOf(p).getMessage().toString());
		f.hideProgressDialog();
		assertFalse(p.isShowing());
	}

	static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		File.writeAllText(f, s);
	}

	static List<String> texts(List<? extends Item> items) {
		List<String> s = new ArrayList<String>();
		for (Item i : items)
			s.add(i.getText().toString());
		return s;
	}

	/**
	 * Waits up to 60 s for the loading view in the content slot to be replaced, sleeping and
	 * idling the looper on each pass, so results posted from background work are applied. The
	 * replacement is cast to ListItemView, and after a timeout that cast fails.
	 */
	static ListItemView translations(BaseDialog t) throws Exception {
		View loading = t.findViewById(android.R.id.content);
		for (long end = System.currentTimeMillis() + 60000; t.findViewById(android.R.id.content) == loading
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			idle();
		}
		return (ListItemView) t.findViewById(android.R.id.content);
	}

	@Test
	@Config(qualifiers = "vi-hdpi")
	public void translationReadsSourceAndTargetAndLeavesTheAppsLanguage() throws Exception {
		stubs.Servers.start();
		PickLanguageDialog.TranslateDialog t = new PickLanguageDialog(a).new TranslateDialog(a,
				new LanguageInfo(new Locale("vi"), "Tiếng Việt"));
		assertTrue(texts(translations(t).getItems()).contains("Cổ điển"));
		assertEquals("Classic", t.mToRes.getString(R.string.MENU_CLASSIC));
		assertEquals("Cổ điển Đồng ý vi", a.getString(R.string.MENU_CLASSIC) + " " + a.getString(R.string.OK) + " "
				+ a.getResources().getConfiguration().locale.getLanguage());
	}

	/**
	 * Reports com.elrilio.dialog as its package name; the TranslateDialog built on it below must
	 * keep its loading view and not crash.
	 */
	public static class NoRActivity extends Activity {
		@Override
		public String getPackageName() {
			return "com.elrilio.dialog";
		}
	}

	@Test
	public void noLanguageToAddOrNoRClassOpensAndCrashesNothing() {
		PickLanguageDialog d = new PickLanguageDialog(a);
		d.show();
		// With no language to add, the action click must leave the picker as the latest dialog and
		// open nothing new.
		d.mInstalledGroup.getView().findViewById(R.id.tvAction).performClick();
		assertSame(d, ShadowDialog.getLatestDialog());
		// Runs AsyncTasks inline, so the translation load finishes before the loading view is
		// compared.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity x = Robolectric.buildActivity(NoRActivity.class).setup().get();
		BaseDialog t = d.new TranslateDialog(x, new LanguageInfo(new Locale("vi"), "Tiếng Việt"));
		View loading = t.findViewById(android.R.id.content);
		idle();
		assertSame(loading, t.findViewById(android.R.id.content));
	}

	@Test
	public void pickLanguageListsMarksAndEditsALanguage() throws Exception {
		stubs.Servers.start();
		String res = RenResources.getResExDir(a).getAbsolutePath();
		// Two files use the flat string-<lang>.xml form and one sits in a vi subfolder. Only the
		// two flat ones are listed as installed, with the name attribute as their label.
		write(new File(res + "/string-vi.xml"), "<resources name=\"Tiếng Việt\"><string name=\"LANGUAGE\">Ngôn ngữ</string>"
				+ "<string-array name=\"LB_OPT_THEMES\"><item>Đen</item><item>Sáng</item></string-array></resources>");
		write(new File(res + "/string-fr.xml"), "<resources name=\"Français\"></resources>");
		write(new File(res + "/vi/string.xml"), "<resources name=\"Wrong\"></resources>");
		PickLanguageDialog d = new PickLanguageDialog(a, new LanguageInfo(new Locale("vi"), "Tiếng Việt"));
		d.show();
		assertEquals("Language", text(d, android.R.id.title));
		assertEquals(Arrays.asList("Tiếng Việt", "Français"), texts(d.mInstalledGroup.getItems()));
		// Polls up to 30 s until the update group stops showing the Loading… placeholder, idling
		// the looper between sleeps.
		for (long end = System.currentTimeMillis() + 30000; texts(d.mUpdateGroup.getItems()).contains("Loading…")
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(Arrays.asList(), texts(d.mUpdateGroup.getItems()));
		// After the server answers, the update group is empty and the server's English and
		// Vietnamese entries follow the local ones in the installed group, English with an Update
		// action.
		assertEquals(Arrays.asList("Tiếng Việt", "Français", "English", "Tiếng Việt"), texts(d.mInstalledGroup.getItems()));
		assertEquals("Update", ((ProductItem) d.mInstalledGroup.getItems().get(2)).getDefaultAction().toString());

		d.mInstalledGroup.getView().performClick();
		ProductItem vi = (ProductItem) d.mInstalledGroup.getItems().get(0);
		// Selecting vi marks it Active, makes it the selected language and opens the Translate
		// dialog.
		vi.getView().performClick();
		assertEquals("Active", vi.getDefaultAction().toString());
		assertEquals("vi", d.getSelectedLanguage().locale.getLanguage());

		BaseDialog t = (BaseDialog) ShadowDialog.getLatestDialog();
		assertEquals("Translate", text(t, android.R.id.title));
		ListItemView list = translations(t);
		assertTrue(texts(list.getItems()).contains("Ngôn ngữ"));
		// Finds the row by "Sáng", the second item of LB_OPT_THEMES in the file written above.
		Item row = list.getItems().get(texts(list.getItems()).indexOf("Sáng"));
		row.getView().performClick();
		BaseDialog edit = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(edit.isShowing());
		assertEquals("Sáng", text(edit, R.id.tv1));
		((TextView) edit.findViewById(R.id.editText1)).setText("Tiếng nói");
		// OK saves the edit; after idling, the editor is closed and the row's second text shows
		// the new value in YELLOW_DARK.
		edit.getButtonAt(0).performClick();
		idle();
		assertFalse(edit.isShowing());
		TextView second = (TextView) ((ViewGroup) row.getView()).getChildAt(1);
		assertEquals("Tiếng nói", second.getText().toString());
		assertEquals(com.elrilio.Color.YELLOW_DARK, second.getCurrentTextColor());
		row.getView().performClick();
		// The same edit dialog object is checked again, so the editor is expected to be reused and
		// show the saved text.
		assertEquals("Tiếng nói", text(edit, R.id.editText1));
	}
}
