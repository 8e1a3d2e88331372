/*
 * Exercises the custom widgets in a real Robolectric activity: popup and dropdown menus, search
 * button, title and rotated text, tabs, expandable section, page navigator, settings panel, smooth
 * scroll views, grid view and its adapter, and the list adapter for pull-to-refresh. Most tests
 * mount the widget through show, drive it with clicks or key events, and add each listener call to
 * heard so the whole sequence can be compared at the end. Drawing is checked through Recorder,
 * which logs canvas calls instead of painting. The scroll animations run on the wall clock, so
 * waitFor sleeps and advances the looper together.
 */
package com.elrilio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilio.R;
import com.elrilio.Size;
import com.elrilio.widget.pulltorefresh.ListViewExAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * JUnit creates a new instance for each test method, so every test gets its own activity and
	 * an empty heard list.
	 */
	final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	final List<Object> heard = new ArrayList<Object>();

	<T extends View> T show(T v) {
		a.setContentView(v);
		idle();
		return v;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records drawn text, rectangles and rotations instead of drawing them. */
	static class Recorder extends Canvas {
		final List<String> log = new ArrayList<String>();

		Recorder() {
			// A 400x200 bitmap gives the canvas a valid backing, matching the 400x200 layout used
			// for the title checks.
			super(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint p) {
			// Logs "text left right baseline", where right = x plus the measured width truncated
			// to an int. Tests split the entry on spaces, so only text without spaces can be
			// checked this way.
			log.add(text + " " + Math.round(x) + " " + Math.round(x + (int) p.measureText(text)) + " " + Math.round(y));
		}

		@Override
		public void drawRect(float l, float t, float r, float b, Paint p) {
			// Only the horizontal extent is kept, since the checks compare left and right edges
			// alone.
			log.add("rect " + Math.round(l) + " " + Math.round(r));
		}

		@Override
		public void rotate(float degrees) {
			log.add("rotate " + Math.round(degrees));
		}
	}

	/**
	 * Follows one child index per step. The last node is cast to ViewGroup, so an empty path
	 * returns v itself cast.
	 */
	static ViewGroup child(View v, int... path) {
		for (int i : path)
			v = ((ViewGroup) v).getChildAt(i);
		return (ViewGroup) v;
	}

	@Test
	public void popupMenu() {
		View anchor = show(new View(a));
		PopupMenu menu = new PopupMenu(a);
		menu.setOnSelectedListener((m, v) -> heard.add(v.getText()));
		PopupMenu.ItemView one = menu.add("One"), two = menu.add("Two");
		// The first item added becomes the selection without any click.
		assertSame(one, menu.getSelectedItem());
		menu.showAsDropDown(anchor);
		assertTrue(menu.isShowing());
		two.performClick();
		assertFalse(menu.isShowing());
		assertEquals(Arrays.asList("Two"), heard);
		assertEquals(1, menu.getSelectedIndex());
		// The item rows live two levels inside the popup's content view.
		ViewGroup rows = child(menu.getContentView(), 0, 0);
		assertEquals(2, rows.getChildCount());
		// Items can be removed by index or by reference, and a removed row is detached from its
		// parent.
		menu.remove(0);
		assertNull(one.getParent());
		menu.remove(two);
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void dropdownTextView() {
		DropdownTextView d = show(new DropdownTextView(a));
		d.setOnSelectedListener((v, item) -> heard.add(item.getText()));
		DropdownTextView.ItemView one = d.add("One"), two = d.add("Two");
		Drawable icon = new ColorDrawable(Color.RED);
		two.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		// Before any choice the view shows the text of the first item added.
		assertEquals("One", d.getText().toString());
		d.performClick();
		assertTrue(d.isShowing());
		two.performClick();
		assertFalse(d.isShowing());
		assertEquals("Two", d.getText().toString());
		// Choosing an item copies its left compound drawable onto the dropdown.
		assertSame(icon, d.getCompoundDrawables()[0]);
		assertEquals(Arrays.asList("Two"), heard);
		ViewGroup rows = (ViewGroup) two.getParent();
		d.remove(0);
		assertNull(one.getParent());
		d.remove(two);
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void dropdownImageView() {
		DropdownImageView d = show(new DropdownImageView(a));
		d.setOnSelectedListener((v, item) -> heard.add(item.getId()));
		// Items added from string resources take the resource id as their id, which is what the
		// listener records.
		d.add(R.string.RESET);
		d.add(R.string.SHARE);
		d.performClick();
		assertTrue(d.isShowing());
		assertEquals("Share", d.getItem(1).getText().toString());
		d.getItem(1).performClick();
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList(R.string.SHARE), heard);
		d.remove(d.getItem(0));
		assertEquals(1, d.getPopupWindow().getItemContentView().getChildCount());
		d.remove(0);
		assertEquals(0, d.getPopupWindow().getItemContentView().getChildCount());
	}

	@Test
	public void removingTheSelectedRowClearsTheSelection() {
		PopupMenu menu = new PopupMenu(a);
		// After the only item is removed, the next item added becomes the selection again.
		// Removing that selected item leaves no selection: null, and -1 as an index.
		menu.remove(menu.add("One"));
		assertSame(menu.add("Two"), menu.getSelectedItem());
		menu.remove(0);
		assertNull(menu.getSelectedItem());
		DropdownTextView t = new DropdownTextView(a);
		t.remove(t.add("One"));
		assertSame(t.add("Two"), t.getSelectedItem());
		t.remove(0);
		assertEquals(-1, t.getSelectedIndex());
		assertNull(t.getSelectedItem());
		DropdownImageView i = new DropdownImageView(a);
		i.remove(i.add("One"));
		assertSame(i.add("Two"), i.getSelection());
		i.remove(0);
		assertNull(i.getSelection());
	}

	@Test
	public void searchButton() {
		SearchButton b = show(new SearchButton(a));
		b.setOnSearchListener(new SearchButton.OnSearchListener() {
			public void onCancel() {
				heard.add("cancel");
			}

			public void onSearch(String keyword) {
				heard.add(keyword);
			}
		});
		b.performClick();
		assertTrue(b.isShowing());
		// The search popup is the last window added to the window manager, and its focused view is
		// the text field.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		EditText field = (EditText) windows.get(windows.size() - 1).findFocus();
		field.setText(" cats ");
		// Surrounding spaces are trimmed, so " cats " is reported as "cats", and Enter closes the
		// popup.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(b.isShowing());
		assertEquals(Arrays.asList("cats"), heard);
		b.performClick();
		field.setText("");
		((ViewGroup) field.getParent()).getChildAt(2).performClick();
		assertFalse(b.isShowing());
		assertEquals(Arrays.asList("cats", "cancel"), heard);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void titleView() {
		TitleView t = new TitleView(a);
		t.setText("Title");
		t.setSubText("Sub");
		t.layout(0, 0, 400, 200);
		Recorder c = new Recorder();
		t.draw(c);
		String[] title = c.log.get(0).split(" "), sub = c.log.get(1).split(" ");
		assertEquals("Title", title[0]);
		assertEquals("0", title[1]);
		assertEquals("Sub", sub[0]);
		// Index 3 is the baseline, so the subtitle is drawn below the title.
		assertTrue(Integer.parseInt(sub[3]) > Integer.parseInt(title[3]));
		t.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		c.log.clear();
		t.draw(c);
		// With RIGHT gravity both lines end at the 400 px right edge, and with BOTTOM the
		// subtitle's baseline stays within the 200 px height.
		assertEquals("400", c.log.get(0).split(" ")[2]);
		assertEquals("400", c.log.get(1).split(" ")[2]);
		assertTrue(Integer.parseInt(c.log.get(1).split(" ")[3]) <= 200);
	}

	@Test
	public void rotateTextView() {
		RotateTextView r = show(new RotateTextView(a));
		r.setText("12");
		idle();
		shadowOf(r).clearWasInvalidated();
		// setRotate and the inherited setRotation both invalidate, and the draw turns the canvas
		// by the value last given to setRotation.
		r.setRotate(90);
		assertTrue(shadowOf(r).wasInvalidated());
		shadowOf(r).clearWasInvalidated();
		r.setRotation(180);
		assertTrue(shadowOf(r).wasInvalidated());
		Recorder c = new Recorder();
		r.draw(c);
		assertTrue(c.log.contains("rotate 180"));
	}

	@Test
	public void tabView() {
		TabView tabs = show(new TabView(a));
		tabs.setOnTabSelectedListener((v, tab) -> heard.add(tab.getText()));
		// addTab returns the Tab, so setContentView can be chained onto it.
		TabView.Tab one = tabs.addTab("One").setContentView(new View(a));
		TabView.Tab two = tabs.addTab(R.string.SHARE).setContentView(new View(a));
		ViewGroup strip = child(tabs, 0);
		assertEquals("Share", ((TextView) child(strip, 1).getChildAt(0)).getText().toString());
		assertTrue(one.isSelected());
		// Each tab's content sits in its own container, and only the selected tab's container is
		// visible.
		assertEquals(View.GONE, ((View) two.getContentView().getParent()).getVisibility());
		strip.getChildAt(1).performClick();
		assertTrue(two.isSelected());
		assertSame(two, tabs.getSelectedTab());
		assertEquals(View.VISIBLE, ((View) two.getContentView().getParent()).getVisibility());
		assertEquals(View.GONE, ((View) one.getContentView().getParent()).getVisibility());
		// Selecting the first tab when it was added did not call the listener, so only the click
		// on "Share" was recorded.
		assertEquals(Arrays.asList("Share"), heard);
	}

	@Test
	public void expandView() {
		ExpandView e = show(new ExpandView(a));
		e.setOnExpandListener((v, open) -> heard.add(open));
		e.setText("More");
		View content = new View(a);
		e.addContentView(content);
		// The title row holds the icon at index 0 and the text at index 1, and clicking the row
		// toggles the content.
		ViewGroup title = child(e, 0);
		assertEquals("More", ((TextView) title.getChildAt(1)).getText().toString());
		assertFalse(content.isShown());
		title.performClick();
		assertTrue(e.isExpand());
		assertTrue(content.isShown());
		title.performClick();
		assertFalse(content.isShown());
		assertEquals(Arrays.asList(true, false), heard);
		Drawable open = new ColorDrawable(Color.RED), shut = new ColorDrawable(Color.BLUE);
		// The theme drawables are read again on each setExpand, so replacing them changes the icon
		// on the next toggle.
		e.getTheme().expandDrawable = open;
		e.getTheme().collapseDrawable = shut;
		e.setExpand(true);
		assertSame(open, ((ImageView) title.getChildAt(0)).getDrawable());
		e.setExpand(false);
		assertSame(shut, ((ImageView) title.getChildAt(0)).getDrawable());
	}

	@Test
	public void pageNavigator() {
		PageNavigator n = show(new PageNavigator(a));
		n.setCountPage(5);
		n.setPageIndexListener(new PageNavigator.PageIndexListener() {
			public boolean onPageIndexChanging(int page) {
				// Returning false vetoes a move, so page 3 can never be reached.
				return page != 3;
			}

			public void onPageIndexChanged(int page) {
				heard.add(page);
			}
		});
		n.getMoveFirst().performClick();
		assertEquals("1", n.getEditCurrentPage().getText().toString());
		assertFalse(n.getMovePrevious().isEnabled());
		n.getMoveNext().performClick();
		// The first Next moves from 1 to 2. The second asks for 3, is vetoed, and leaves the page
		// at 2 with nothing recorded, which is why heard ends up as 1, 2, 5.
		n.getMoveNext().performClick();
		assertEquals(2, n.getCurrentPage());
		n.getMoveLast().performClick();
		assertEquals("5", n.getEditCurrentPage().getText().toString());
		assertFalse(n.getMoveNext().isEnabled());
		assertTrue(n.getMovePrevious().isEnabled());
		assertEquals(Arrays.asList(1, 2, 5), heard);
		shadowOf(n).clearWasInvalidated();
		n.moveFirst();
		// A move made in code also invalidates the navigator, not only a button click.
		assertTrue(shadowOf(n).wasInvalidated());
	}

	@Test
	public void settingPanel() {
		SettingPanel p = new SettingPanel(a);
		SettingItem header = new SettingItem(R.string.LOADING);
		SettingItem hidden = new SettingItem("Hidden", "");
		hidden.setEnabled(false);
		// Enabled state and visibility set before the item joins a panel are applied to its view
		// when the view is built.
		hidden.setVisibility(View.GONE);
		SettingItem click = new SettingItem(R.string.RESET, R.string.SHARE, (panel, item) -> heard.add(item.getTitle()));
		SettingItem check = new SettingItem("Sound", "On or off", false);
		p.setOnCheckedChangeListener((panel, item, checked) -> heard.add(checked));
		// add returns the panel itself, so it can be mounted directly.
		show(p.add(header, hidden, click, check));
		assertEquals(R.string.RESET, p.findItemById(R.string.RESET).getId());
		// An item's view is a ViewGroup holding the title first and the description second, with
		// the text resolved from string resources.
		assertEquals("Loading…", ((TextView) child(header.getView()).getChildAt(0)).getText().toString());
		assertEquals("Share", ((TextView) child(click.getView()).getChildAt(1)).getText().toString());
		assertFalse(hidden.getView().isEnabled());
		assertEquals(View.GONE, hidden.getView().getVisibility());
		click.getView().performClick();
		check.getView().performClick();
		assertTrue(check.isChecked());
		assertTrue(check.checkBox.isChecked());
		// The click item reports its title, then the checkbox item reports its new checked state.
		assertEquals(Arrays.asList("Reset", true), heard);
	}

	@Test
	public void settingItemBeforeItsPanel() {
		SettingItem check = new SettingItem("Sound", "", false);
		check.setChecked(true);
		check.setTitle(R.string.RESET);
		check.setDescription(R.string.SHARE);
		// Title, description and checked state set before the panel exists are carried over to the
		// views it builds.
		show(new SettingPanel(a).add(check));
		assertTrue(check.checkBox.isChecked());
		assertEquals("Reset", check.titleView.getText().toString());
		assertEquals("Share", check.descView.getText().toString());
	}

	/**
	 * Adds "end" to heard each time a scroll animation finishes, so counting entries counts
	 * finished scrolls.
	 */
	Animation.AnimationListener ends = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			heard.add("end");
		}
	};

	/**
	 * Minimum sizes larger than the screen give the scroll views room to move.
	 */
	View content(int w, int h) {
		View v = new View(a);
		v.setMinimumWidth(w);
		v.setMinimumHeight(h);
		return v;
	}

	/** The scroll views time their animation by the wall clock. */
	void waitFor(int ends) throws InterruptedException {
		// Up to 500 steps of 10 ms: each sleeps in real time and advances the looper clock by the
		// same amount, so both clocks move forward.
		for (int i = 0; i < 500 && heard.size() < ends; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	@Test
	public void smoothScrollView() throws Exception {
		SmoothScrollView s = new SmoothScrollView(a);
		s.addView(content(100, 3000));
		show(s).smoothScrollTo(300, 200, ends);
		idle();
		// With 200 as the second argument the position is still 0 right after idling, and reaches
		// 300 only after real time has passed.
		assertEquals(0, s.getScrollY());
		waitFor(1);
		assertEquals(300, s.getScrollY());
		assertEquals(Arrays.asList("end"), heard);
	}

	@Test
	public void smoothHorizontalScrollView() throws Exception {
		SmoothHorizontalScrollView s = new SmoothHorizontalScrollView(a);
		s.addView(content(3000, 100));
		show(s).smoothScrollTo(300, 0, ends);
		// With 0 as the second argument the scroll lands within 20 ms of looper time, and still
		// fires its end callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(300, s.getScrollX());
		// Scrolling by -100 from 300 gives 200, so three calls produce three "end" entries.
		s.smoothScrollBy(-100, 200, ends);
		waitFor(2);
		assertEquals(200, s.getScrollX());
		s.smoothScrollTo(0, 0, ends);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(0, s.getScrollX());
		assertEquals(Arrays.asList("end", "end", "end"), heard);
	}

	@Test
	public void gridView() {
		GridView g = new GridView(a);
		g.setSelector(new ColorDrawable(Color.BLUE));
		g.setColumnCount(3);
		g.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d", "e")));
		g.setOnItemClickListener((parent, view, position, id) -> heard.add(position));
		show(g);
		// With 3 columns the five items wrap into 2 rows. Row 1 is "d", "e" and a filler, and its
		// item and id come from its first item, "d" at index 3.
		assertEquals(2, g.getAdapter().getCount());
		assertEquals("d", g.getAdapter().getItem(1));
		assertEquals(3, g.getAdapter().getItemId(1));
		ViewGroup row = child(g, 1);
		assertEquals(3, row.getChildCount());
		assertEquals("e", ((TextView) row.getChildAt(1)).getText());
		// The empty third cell gets a plain filler view instead of an adapter view.
		assertFalse(row.getChildAt(2) instanceof TextView);
		// The grid's selector is put on each cell as its background.
		assertEquals(Color.BLUE, ((ColorDrawable) row.getChildAt(1).getBackground()).getColor());
		row.getChildAt(1).performClick();
		// Clicking "e" (row 1, column 1) reports the flat position 1 * 3 + 1 = 4.
		assertEquals(Arrays.asList(4), heard);
		g.setMinColumnWidth(100000);
		// A minimum width wider than the screen forces one column, so each of the five items gets
		// its own row.
		assertEquals(1, g.getColumnCount());
		assertEquals(5, g.getAdapter().getCount());
	}

	@Test
	public void gridViewAdapter() {
		List<String> items = Arrays.asList("a", "b", "c", "d", "e");
		GridViewAdapter<String> ad = new GridViewAdapter<String>(a, items, v -> heard.add(((TextView) v).getText())) {
			public View getView(int position, View convertView) {
				// Returns null past the end of the list, and the asserts show the row fills that
				// slot with an empty TextView.
				if (position >= items.size())
					return null;
				TextView tv = new TextView(getContext());
				tv.setText(items.get(position));
				return tv;
			}
		};
		assertEquals(5, ad.getCount());
		// A minimum cell width of a third of the screen fits 3 columns, so 5 items become 2 rows.
		ad.setItemMinSize(new Size(a.getResources().getDisplayMetrics().widthPixels / 3, 0));
		ad.setSelected("e");
		assertEquals(2, ad.getCount());
		assertEquals("d", ad.getItem(1));
		ViewGroup row = (ViewGroup) ad.getView(1, null, null);
		assertEquals(3, row.getChildCount());
		assertTrue(row.getChildAt(1).isSelected());
		assertFalse(row.getChildAt(0).isSelected());
		assertEquals("", ((TextView) row.getChildAt(2)).getText().toString());
		row.getChildAt(1).performClick();
		assertEquals(Arrays.asList("e"), heard);
	}

	@Test
	public void listViewExAdapter() {
		ListViewExAdapter<String> ad = new ListViewExAdapter<String>(a, android.R.layout.simple_list_item_1,
				android.R.id.text1, new String[] { "a", "b", "c" });
		// Moving "a" from 0 to 2 gives b, c, a, and removing index 0 leaves c, a.
		ad.onSorted(0, 2);
		ad.onRemoved(0);
		assertEquals(2, ad.getCount());
		assertEquals("c", ad.getItem(0));
		assertEquals("a", ad.getItem(1));
		assertTrue(ad.getView(0, null, new FrameLayout(a)).hasOnClickListeners());
	}
}
