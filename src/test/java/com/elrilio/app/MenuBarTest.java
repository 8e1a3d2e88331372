/*
 * Exercises MenuBar in both orientations: overflow handling in horizontal mode, nested expandable
 * and checkable items in vertical mode, and adding, removing and looking up items. Each test
 * builds a fresh activity through bar(), which hosts the bar in a fixed-size layout and records
 * every selected item in the shared clicks list.
 */
package com.elrilio.app;

import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.velnozo.apps.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {
	/**
	 * Holds the items reported by the selection listener, in click order. A new test instance is
	 * created per test, so the list starts empty each time.
	 */
	private final List<MenuBarItem> clicks = new ArrayList<>();

	private MenuBar bar(int orientation) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MenuBar bar = new MenuBar(a);
		bar.setOrientation(orientation);
		bar.setOnSelectedItemListener((m, item) -> clicks.add(item));
		// A horizontal bar gets a 48 px tall strip and a vertical bar gets an 800 px column, both
		// 480 px wide.
		a.setContentView(bar, new ViewGroup.LayoutParams(480, orientation == HORIZONTAL ? 48 : 800));
		shadowOf(Looper.getMainLooper()).idle();
		return bar;
	}

	/**
	 * The click listener sits on the first child of the item's view, not on the view itself.
	 */
	private static void click(MenuBarItem item) {
		((ViewGroup) item.getView()).getChildAt(0).performClick();
	}

	@Test
	public void horizontalWithOverflow() {
		MenuBar bar = bar(HORIZONTAL);
		MenuBarItem ok = bar.add(R.string.OK);
		MenuBarItem more = bar.add("More");
		more.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		bar.invalidate();
		// Visible items are not direct children of the bar; they sit inside an intermediate
		// container.
		assertSame(bar, ok.getView().getParent().getParent());
		// An item marked SHOW_AS_ACTION_NEVER sends the bar into overflow mode.
		assertTrue(bar.isShowMoreOverFlowView());
		bar.showMoreOverFlowView(true);
		assertTrue(bar.isMoreOverFlowViewShowing());
		click(more);
		assertEquals(List.of(more), clicks);
		// Selecting an overflow item reports it and closes the overflow view.
		assertFalse(bar.isMoreOverFlowViewShowing());
		// An item in the overflow has level 1, and a re-layout leaves that level unchanged.
		assertEquals(1, more.getLevel());
		bar.invalidate();
		assertEquals(1, more.getLevel());
		bar.clear();
		MenuBarItem next = bar.add("Next");
		next.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		bar.invalidate();
		// clear detaches the old item views. After that, the overflow container holds only the new
		// item.
		assertNull(more.getView().getParent());
		assertEquals(1, ((ViewGroup) next.getView().getParent()).getChildCount());
	}

	@Test
	public void verticalWithNestedItems() {
		MenuBar bar = bar(VERTICAL);
		MenuBarItem group = bar.add("Group");
		MenuBarItem a = group.add("A"), b = group.add("B");
		click(group);
		// Clicking a parent item toggles its expansion and is not reported to the listener, so
		// clicks ends up holding only a and b.
		assertTrue(group.isExpanded());
		click(a);
		assertTrue(a.isChecked());
		click(b);
		// Checking b unchecks a, so the bar holds at most one checked item here.
		assertFalse(a.isChecked());
		assertTrue(b.isChecked());
		assertSame(b, bar.getCheckedItem());
		assertEquals(List.of(a, b), clicks);
		click(group);
		assertFalse(group.isExpanded());
		MenuBarItem c = bar.add("C");
		c.setChecked(true);
		// mExpandView is read directly; a checked top-level item shows the ic_expand_light
		// drawable.
		assertEquals(R.drawable.ic_expand_light, shadowOf(c.mExpandView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void addAndRemove() {
		MenuBar bar = bar(VERTICAL);
		MenuBarItem ok = bar.add(R.string.OK);
		MenuBarItem cancel = bar.add(R.string.CANCEL);
		assertNotNull(bar.add("Icon", R.drawable.ic_alert_done).getView().getParent());
		// The four-argument form takes group id, item id, order and title, so this item's group is
		// R.string.OK.
		MenuBarItem sub = bar.add(R.string.OK, 7, 1, "Sub");
		assertNotNull(sub.getView().getParent());
		assertEquals(R.string.OK, sub.getGroupId());
		bar.removeItem(R.string.CANCEL);
		assertNull(cancel.getView().getParent());
		// Four items were added and removing CANCEL leaves 3. removeGroup(OK) then brings the
		// count to 2 and detaches ok.
		assertEquals(3, bar.size());
		bar.removeGroup(R.string.OK);
		assertNull(ok.getView().getParent());
		assertEquals(2, bar.size());
		MenuBarItem plain = bar.add(Menu.NONE, 9, 0, "Plain");
		// findItem looks items up by the item id given to add, here 9.
		assertSame(plain, bar.findItem(9));
		assertNotNull(plain.getView().getParent());
	}
}
