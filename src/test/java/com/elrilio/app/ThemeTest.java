/*
 * Tests theme application in two parts. themeConfig builds a layout with id layoutHome and
 * registers a group with a background color, a text color selector and a text size. It adds
 * entries keyed by view id and child index, then checks that the matching child takes text, size,
 * color and background at once and follows later background and locale changes. appThemes applies
 * a clone of the dark theme, restores the light theme in finally, and checks menu-theme cloning,
 * MenuThemes.from and ResourceHelper's color lookup.
 */
package com.elrilio.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.Converter;
import com.velnozo.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class ThemeTest {

	@Test
	public void themeConfig() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		LinearLayout home = new LinearLayout(a);
		home.setId(R.id.layoutHome);
		TextView value = new TextView(a);
		home.addView(new TextView(a));
		// value sits at child index 1, the index the layoutHome entry targets; the first TextView
		// only fills index 0.
		home.addView(value);
		a.setContentView(home);
		RenResources res = a.getResources();
		float size = Converter.SpToPx(res, 14);
		ThemeConfig.Item group = res.getThemeConfig().addGroupItem(R.color.black, R.drawable.txt_white_selector, size);
		group.addItem(R.id.layoutHome, 1).setTextId(R.string.OK);
		// miPro is not in this layout, so this entry must be accepted without touching value.
		group.addItem(R.id.miPro, 0).setTextId(R.string.CANCEL);
		// The entries take effect as they are added, with no separate apply call.
		assertEquals("OK", value.getText().toString());
		assertEquals(size, value.getTextSize(), 0.01);
		assertEquals(res.getColorStateList(R.drawable.txt_white_selector).getDefaultColor(), value.getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) value.getBackground()).getColor());
		group.setBackgroundId(R.color.white);
		assertEquals(Color.WHITE, ((ColorDrawable) value.getBackground()).getColor());
		// Changing the locale re-reads R.string.OK into the registered view.
		res.updateLocale("vi");
		assertEquals("Đồng ý", value.getText().toString());
	}

	@Test
	public void appThemes() {
		ActivitiesTest.Screen a = Robolectric.buildActivity(ActivitiesTest.Screen.class).setup().get();
		AppThemes dark = AppThemes.DARK.cloneInstance("Mine");
		// finally puts LIGHT back even if an assert fails, so the screen is not left in the cloned
		// dark theme.
		try {
			a.setTheme(dark);
			assertEquals(Color.WHITE, a.getSupport().getTitleBar().getTitleView().getCurrentTextColor());
			assertEquals(a.getResources().getColor(R.color.gray_darker),
					((ColorDrawable) a.getSupport().getMenuBar().getBackground()).getColor());
		} finally {
			a.setTheme(AppThemes.LIGHT);
		}
		assertEquals(MenuThemes.DARK.dropdownResId, dark.slidingMenu.dropdownResId);
		dark.slidingMenu.dropdownDrawable = new ColorDrawable(Color.RED);
		assertEquals(Color.RED, ((ColorDrawable) dark.slidingMenu.cloneInstance("Copy").dropdownDrawable).getColor());
		// The item text color is expected to be the bitwise inverse of the color passed in.
		assertEquals(~Color.RED, MenuThemes.from(Color.RED, new ColorDrawable(Color.BLUE)).Item[1].textColor);
		int selector = android.R.color.primary_text_dark;
		// The selector exists, so ResourceHelper must return its real default color and not the
		// Color.RED fallback.
		assertEquals(a.getResources().getColorStateList(selector).getColorForState(new int[0], 0),
				ResourceHelper.getColorStateList(a.getResources(), selector, Color.RED).getColorForState(new int[0], 0));
	}
}
