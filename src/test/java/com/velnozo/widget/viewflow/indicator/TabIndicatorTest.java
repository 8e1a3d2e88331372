/*
 * Binds a TabIndicator to a three-item ViewFlow in a real activity and checks that the two follow
 * each other. The strip gets one tab per item, titled by the provider; clicking a tab moves the
 * flow; clicking the selected tab again only reaches the reselect listener; and setSelection on
 * the flow moves the selected tab. A final measure checks that an overlong title is held to a
 * bounded width.
 */
package com.velnozo.widget.viewflow.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.widget.ViewFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabIndicatorTest {

	@Test
	public void viewFlowWithTabs() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ViewFlow flow = new ViewFlow(a, null);
		TabIndicator tabs = new TabIndicator(a);
		LinearLayout root = new LinearLayout(a);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(tabs, 300, 40);
		root.addView(flow, 300, 300);
		a.setContentView(root);
		List<Object> heard = new ArrayList<Object>();
		tabs.setOnTabReselectedListener(position -> heard.add(position));
		// A 1000-character title for tab 2, for the width check at the end.
		String wide = new String(new char[1000]).replace('\0', 'w');
		tabs.setTitleProvider(position -> position == 2 ? wide : "T" + position);
		flow.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Arrays.asList("one", "two", "three")));
		flow.setFlowIndicator(tabs);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		assertEquals("T1", ((TextView) strip.getChildAt(1)).getText().toString());
		assertTrue(strip.getChildAt(0).isSelected());
		assertEquals("one", ((TextView) flow.getSelectedView()).getText().toString());

		strip.getChildAt(1).performClick();
		assertEquals(1, flow.getSelectedItemPosition());
		assertTrue(strip.getChildAt(1).isSelected());
		// Only this second click, on the already selected tab, is heard, so heard holds just
		// position 1.
		strip.getChildAt(1).performClick();
		assertEquals(Arrays.asList(1), heard);
		flow.setSelection(2);
		assertTrue(strip.getChildAt(2).isSelected());
		assertEquals("three", ((TextView) flow.getSelectedView()).getText().toString());

		tabs.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		// With at most 300 px for the whole indicator, the long tab must measure 120 px or less.
		assertTrue(strip.getChildAt(2).getMeasuredWidth() <= 120);
	}
}
