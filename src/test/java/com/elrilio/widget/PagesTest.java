/*
 * Checks that a PageView stays in step with a TabPageIndicator and an UnderlinePageIndicator while
 * its adapter is swapped from a state-saving fragment adapter with three pages to a non-state
 * adapter with two. Tab count and titles follow the adapter, a tab click moves the current page,
 * clicking the selected tab again fires the reselect listener, and the CubeOut transition turns
 * the pages on either side. Each page is a fragment whose view is a TextView showing its "text"
 * argument.
 */
package com.elrilio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.widget.pageview.indicator.TabPageIndicator;
import com.elrilio.widget.pageview.indicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Public and static, with the implicit no-arg constructor, so the fragment framework can
	 * recreate it by reflection.
	 */
	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			TextView tv = new TextView(getContext());
			tv.setText(getArguments().getString("text"));
			return tv;
		}
	}

	static Fragment page(String text) {
		Bundle b = new Bundle();
		b.putString("text", text);
		Fragment f = new Page();
		f.setArguments(b);
		return f;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The current page's text, checked to be in the pager. */
	static String shown(PageView pv) {
		// instantiateItem serves as a lookup for the fragment at the current position, and
		// assertSame proves its view is attached to the pager itself.
		TextView v = (TextView) ((Fragment) pv.getAdapter().instantiateItem(pv, pv.getCurrentItem())).getView();
		assertSame(pv, v.getParent());
		return v.getText().toString();
	}

	@Test
	public void pageViewWithIndicators() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PageView pv = new PageView(a, null);
		// Fragment transactions place their views into a container found by id, so the pager needs
		// a view id.
		pv.setId(1);
		TabPageIndicator tabs = new TabPageIndicator(a);
		UnderlinePageIndicator line = new UnderlinePageIndicator(a, null);
		LinearLayout root = new LinearLayout(a);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(tabs, 300, 40);
		root.addView(line, 300, 4);
		// A width of 300 px sets the scroll numbers used below: with three pages the underline
		// segment is 100 px wide.
		root.addView(pv, 300, 300);
		a.setContentView(root);
		List<Object> heard = new ArrayList<Object>();
		tabs.setOnTabReselectedListener(position -> heard.add(position));

		new PageViewStateAdapter(pv) {
			public int getCount() {
				return 3;
			}

			public CharSequence getPageTitle(int position) {
				return "S" + position;
			}

			public Fragment getItem(int position) {
				return page("state " + position);
			}
		}.setPageView(pv);
		tabs.setPageView(pv);
		line.setPageView(pv);
		line.setFades(false);
		idle();
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		assertEquals("S1", ((TextView) strip.getChildAt(1)).getText().toString());
		assertEquals("state 0", shown(pv));

		// The first click changes the selection rather than reselecting, so the listener fires
		// only for the second click on the same tab.
		strip.getChildAt(2).performClick();
		idle();
		assertEquals(2, pv.getCurrentItem());
		assertTrue(strip.getChildAt(2).isSelected());
		assertEquals("state 2", shown(pv));
		strip.getChildAt(2).performClick();
		assertEquals(Arrays.asList(2), heard);

		pv.setTransitionEffect(PageView.TransitionEffect.CubeOut);
		// At page 1 with offset 0.5 (150 px of a 300 px page), the left page turns -45 degrees and
		// the right page +45.
		pv.onPageScrolled(1, 0.5f, 150);
		View left = ((Fragment) pv.getAdapter().instantiateItem(pv, 1)).getView();
		View right = ((Fragment) pv.getAdapter().instantiateItem(pv, 2)).getView();
		assertEquals(-45f, left.getRotationY(), 0.01);
		assertEquals(45f, right.getRotationY(), 0.01);
		WidgetsTest.Recorder c = new WidgetsTest.Recorder();
		line.draw(c);
		// At 1.5 pages the 100 px segment starts at 1.5 * 100 = 150 and ends at 250.
		assertEquals(Arrays.asList("rect 150 250"), c.log);

		// Setting a new adapter rebuilds the tab strip from it, from three tabs down to two.
		new PageViewNoStateAdapter(pv) {
			public int getCount() {
				return 2;
			}

			public CharSequence getPageTitle(int position) {
				return "N" + position;
			}

			public Fragment getItem(int position) {
				return page("kept " + position);
			}
		}.setPageView(pv);
		idle();
		assertEquals(2, strip.getChildCount());
		assertEquals("N1", ((TextView) strip.getChildAt(1)).getText().toString());
		// The pager was on page 2, which no longer exists with two pages, so clicking tab 0 must
		// bring back a valid page and mark that tab selected.
		strip.getChildAt(0).performClick();
		idle();
		assertEquals("kept 0", shown(pv));
		assertTrue(strip.getChildAt(0).isSelected());
	}
}
