/*
 * Tests the menu widgets: ListItemView row styling and removal, GroupItem and GroupActionItem, the
 * ActionItem popup, ProductItem rating, MenuBar, ToolBar overflow, and ListItemThemes defaults and
 * cloning. Listeners are rec or lambdas that append to got, so each test checks the order in which
 * owners and items were reported. bg, color and text read an item's background color, a color
 * resource and a TextView's text.
 */
package com.elrilio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrilio.Converter;
import com.elrilio.Margin;
import com.elrilio.R;
import com.elrilio.events.EventArgs;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	List<Object> got = new ArrayList<Object>();
	/**
	 * ArrayList.add returns true, so both owner and item are recorded and the listener returns
	 * true.
	 */
	BaseListItemView.OnItemClickListener rec = (owner, item) -> got.add(owner) && got.add(item);

	int bg(Item i) {
		return ((ColorDrawable) i.getView().getBackground()).getColor();
	}

	int color(int id) {
		return act.getResources().getColor(id);
	}

	String text(Item i, int id) {
		return ((TextView) i.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void listRowsStyledByPositionAndClicked() {
		ListItemView list = new ListItemView(act);
		ListItemThemes t = new ListItemThemes();
		// Four distinct colors make each position (top, middle, bottom, single) identifiable by
		// background.
		t.topItemBackgroundId = R.color.white;
		t.middleItemBackgroundId = R.color.black;
		t.bottomItemBackgroundId = R.color.gray_66;
		t.singleItemBackgroundId = R.color.gray_99;
		list.setTheme(t);
		list.setOnItemClickListener(rec);
		Item a = new Item(act).setText("a");
		list.getItems().add(a);
		assertEquals("a", text(a, R.id.tvTitle));
		assertEquals(color(R.color.gray_99), bg(a));
		LinearLayout row = new LinearLayout(act);
		// The row already has its own click listener; clicking it must still reach the list's
		// listener.
		row.setOnClickListener(v -> {});
		Item b = new Item(act, row), c = new Item(act).setText("c");
		list.getItems().add(b);
		list.getItems().add(c);
		assertEquals(Arrays.asList(color(R.color.white), color(R.color.black), color(R.color.gray_66)),
				Arrays.asList(bg(a), bg(b), bg(c)));
		row.performClick();
		assertEquals(Arrays.asList(list, b), got);
		list.removeItem(c);
		// After c is removed, b is the last item and takes the bottom background.
		assertEquals(color(R.color.gray_66), bg(b));
		assertEquals(2, list.getChildCount());
		Item d = new Item(act).setText("d"), e = new Item(act).setText("e");
		list.getItems().add(d);
		list.getItems().add(e);
		// With a removed, b, d and e become top, middle and bottom.
		list.removeItem(a);
		assertEquals(Arrays.asList(color(R.color.white), color(R.color.black), color(R.color.gray_66)),
				Arrays.asList(bg(b), bg(d), bg(e)));
		list.removeItem(d);
		list.removeItem(e);
		// b is alone again, so it goes back to the single background.
		assertEquals(color(R.color.gray_99), bg(b));
		// A null theme is rejected with InvalidParameterException.
		assertThrows(InvalidParameterException.class, () -> list.setTheme(null));
	}

	@Test
	public void groupShowsChildrenAndPassesClicksUp() {
		ListItemView list = new ListItemView(act);
		list.setOnItemClickListener(rec);
		GroupItem g = new GroupItem(act).setText("Sound").setItemLayout(R.layout.action_item);
		// Returning false lets the click continue to the list's listener, so got receives g first
		// and then list and child.
		g.setOnItemClickListener((owner, item) -> got.add(g) && false);
		Item child = new Item(act);
		g.getItems().add(child);
		child.setText("On");
		list.getItems().add(g);
		// Group titles are shown upper-cased, and tvAction shows the child count.
		assertEquals("SOUND", text(g, R.id.tvTitle));
		assertEquals("1", text(g, R.id.tvAction));
		assertSame(g.getChildrenContentView(), child.getView().getParent());
		assertEquals("On", text(child, R.id.tvTitle));
		// The subtitle stays hidden when no subtitle is set.
		assertEquals(View.GONE, child.getView().findViewById(R.id.tvSubTitle).getVisibility());
		child.getView().performClick();
		assertEquals(Arrays.asList(g, list, child), got);
	}

	@Test
	public void groupActionItemBadgeAndButton() {
		ListItemView list = new ListItemView(act);
		GroupActionItem g = new GroupActionItem(act).setText("Installed");
		list.getItems().add(g);
		// add builds the child from a layout and raises the badge count to 1.
		g.add(R.layout.loading_item).setText("Loading");
		assertEquals(1, g.getChildrenContentView().getChildCount());
		assertEquals("1", text(g, R.id.tvAction));
		// A default action replaces the count badge, and clicking it reports the list as owner.
		g.setDefaultAction("Add").setOnDefaultActionClickListener((owner, item) -> got.add(owner));
		assertEquals("Add", text(g, R.id.tvAction));
		g.getView().findViewById(R.id.tvAction).performClick();
		assertEquals(Arrays.asList(list), got);
	}

	@Test
	public void setClickableFalseOutlivesValidate() {
		ListItemView list = new ListItemView(act);
		for (Item i : new Item[] { new ActionItem(act), new GroupItem(act), new GroupActionItem(act) }) {
			// setClickable(false) made before the item joins the list must survive the layout pass
			// done on adding.
			i.setText("x").setClickable(false);
			list.getItems().add(i);
			assertFalse(i.getView().isClickable());
		}
	}

	@Test
	public void actionItemPopupReportsClickAndCloses() {
		ListItemView list = new ListItemView(act);
		act.setContentView(list);
		ActionItem a = new ActionItem(act).setText("Song").setDefaultAction("Play");
		ActionItem.ActionMenu m = a.getActionMenu();
		m.add("Play", "Delete");
		m.setOnItemClickListener(rec);
		m.setOnPopupListener(new PopupMenu.OnPopupListener() {
			public void onShowing(Object sender, EventArgs e) {
			}

			public void onSelected(Object sender, Item item) {
				got.add(sender);
			}
		});
		list.getItems().add(a);
		assertSame(a, m.getItem());
		assertEquals("Play", text(a, R.id.tvAction));
		View more = a.getView().findViewById(R.id.ivAction);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The more icon is visible because the menu has entries, and clicking it opens the popup.
		more.performClick();
		assertTrue(m.isShowing());
		Item delete = m.getItems().get(1);
		delete.getView().performClick();
		// The popup's list reports its content view and the item, then onSelected receives the
		// menu, and the popup closes.
		assertEquals(Arrays.asList(m.getChildrenContentView(), delete, m), got);
		assertFalse(m.isShowing());
	}

	@Test
	public void productItemShowsRating() {
		ListItemView list = new ListItemView(act);
		ProductItem p = new ProductItem(act);
		p.setRating(3.5f);
		p.setRatingCount(12);
		list.getItems().add(p);
		assertEquals(3.5f, ((RatingBar) p.getView().findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals("(12)", text(p, R.id.tvRatingCount));
	}

	@Test
	public void menuBarColumn() {
		MenuBar bar = new MenuBar(act);
		bar.setOnItemClickListener(rec);
		Item a = new Item(act).setText("Home");
		bar.getItems().add(a);
		assertSame(bar.getChildrenContentView(), a.getView().getParent());
		// Items added to a MenuBar take THEME_MENU_LIGHT.
		assertSame(BaseListItemView.THEME_MENU_LIGHT, a.getTheme());
		a.getView().performClick();
		assertEquals(Arrays.asList(bar.getChildrenContentView(), a), got);
	}

	@Test
	public void toolBarButtonsAndOverflow() {
		ToolBar bar = new ToolBar(act);
		bar.setOnItemClickListener(rec);
		// A null theme and a forced invalidate with no items must not throw before the light theme
		// is set.
		bar.setTheme(null);
		bar.invalidate(true);
		bar.setTheme(ToolBar.THEME_LIGHT);
		Item a = new Item(act).setText("a"), b = new Item(act).setText("b");
		Item c = new Item(act).setText("c").setShowAsAction(false), d = new Item(act).setText("d");
		bar.getItems().add(a, b, c, d);
		// Only a and b fit beside the overflow button; c is excluded from the bar, and d follows
		// it into the overflow.
		assertEquals(3, bar.getChildCount());
		assertSame(a.getView(), bar.getChildAt(0));
		assertSame(bar.ivMore, bar.getChildAt(2));
		assertEquals(Converter.DpToPx(act.getResources(), 41), a.getView().getLayoutParams().height);
		assertSame(bar.getChildrenContentView(), d.getView().getParent());
		bar.removeItem(a);
		// Removing a lets d move from the overflow into the bar, leaving only c in the overflow.
		assertSame(bar, d.getView().getParent());
		assertEquals(1, bar.getChildrenContentView().getChildCount());
		act.setContentView(bar);
		b.getView().performClick();
		bar.ivMore.performClick();
		assertTrue(bar.mPopupWindow.isShowing());
		c.getView().performClick();
		// Each click reports the bar as owner; clicking c inside the popup also closes it.
		assertEquals(Arrays.asList(bar, b, bar, c), got);
		assertFalse(bar.mPopupWindow.isShowing());
		bar.ivMore.performClick();
		// An ACTION_OUTSIDE touch on the popup's root view dismisses it.
		bar.getChildrenContentView().getRootView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(bar.mPopupWindow.isShowing());
		bar.getItems().clear();
		// Clearing the items also removes the overflow button, leaving no children.
		assertEquals(0, bar.getChildCount());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void untitledGroupsTitleSizesInSpAndBlackByDefault() {
		ListItemView list = new ListItemView(act);
		ListItemThemes t = new ListItemThemes();
		// With no group title color id, group titles are expected in opaque black.
		t.groupTitleTextColorId = 0;
		list.setTheme(t);
		GroupItem g = new GroupItem(act);
		GroupActionItem ga = new GroupActionItem(act);
		Item i = new Item(act).setText("i");
		list.getItems().add(g, ga, i);
		TextView gt = g.getView().findViewById(R.id.tvTitle), gat = ga.getView().findViewById(R.id.tvTitle);
		float sp8 = Converter.SpToPx(act.getResources(), 8), sp10 = Converter.SpToPx(act.getResources(), 10);
		// Untitled groups show empty text at 8 sp, while a plain item title uses 10 sp.
		assertEquals(Arrays.asList("", "", sp8, sp8, sp10, 0xFF000000, 0xFF000000),
				Arrays.asList(gt.getText().toString(), gat.getText().toString(), gt.getTextSize(), gat.getTextSize(),
						((TextView) i.getView().findViewById(R.id.tvTitle)).getTextSize(), gt.getCurrentTextColor(),
						gat.getCurrentTextColor()));
	}

	@Test
	public void themeCloneCopiesEveryField() {
		ListItemThemes t = new ListItemThemes();
		// Chained assignment puts one Margin object in both fields, and the clone must carry it to
		// both.
		t.itemPadding = t.groupPadding = new Margin(1);
		t.emptyItemBackgroundId = t.singleItemBackgroundId = t.popupWindowBackgroundId = R.color.black;
		ListItemThemes c = t.clone();
		assertEquals(Arrays.asList(t.itemPadding, t.groupPadding, R.color.black, R.color.black, R.color.black),
				Arrays.asList(c.itemPadding, c.groupPadding, c.emptyItemBackgroundId, c.singleItemBackgroundId,
						c.popupWindowBackgroundId));
	}
}
