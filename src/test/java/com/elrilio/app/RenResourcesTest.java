/*
 * Checks that RenResources layers files from the app's resource directory over the built-in
 * resources. It covers strings and string arrays per language, raw files under quality and
 * language qualifiers, and XML and PNG drawables. Switching locale refreshes text bound through
 * the theme config and stores the language code in the shared preferences.
 */
package com.elrilio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.velnozo.apps.R;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenResourcesTest {

	/**
	 * Creates any missing parent directories, writes the text as UTF-8 and returns the path so
	 * callers can overwrite the file.
	 */
	private static Path write(String dir, String name, String text) throws Exception {
		Path p = Paths.get(dir, name);
		Files.createDirectories(p.getParent());
		return Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void overridesAndLanguage() throws Exception {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		RenResources res = a.getResources();
		String dir = a.getResourceDir().getAbsolutePath();
		// The override adds "none", which has no matching built-in id, next to the WANT_EXIT
		// override and a two-item array.
		write(dir, "string-vi.xml", "<resources><string name=\"WANT_EXIT\">Thoát?</string><string name=\"none\">x</string>"
				+ "<string-array name=\"LB_OPT_SOUNDS\"><item>A</item><item>B</item></string-array></resources>");
		write(dir, "raw/alose.wav", "lose");
		// Folder names combine the theme's quality name with the language. Once the locale is
		// "vi", aclaps must resolve to this folder, while alose comes from the plain raw folder.
		write(dir, "raw-" + res.getThemeConfig().getQualityName() + "-vi/aclaps.wav", "claps");
		write(dir, "drawable/solid_dark.xml", "<color xmlns:android=\"http://schemas.android.com/apk/res/android\" android:color=\"#f00\"/>");
		Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// write creates an empty file first, and then the red 2x2 bitmap is streamed into it as
		// PNG data.
		try (OutputStream out = Files.newOutputStream(write(dir, "drawable/solid_light.png", ""))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TextView tv = new TextView(a);
		tv.setId(R.id.miClassic);
		a.setContentView(tv);
		// Binding the text id through the theme config fills the view right away. Before any
		// locale switch it shows the built-in English string.
		res.getThemeConfig().addItem(R.id.miClassic).setTextId(R.string.WANT_EXIT);
		assertEquals("Do you want to exit?", tv.getText().toString());

		// updateLocale reapplies bound text from the Vietnamese override and stores "vi" under the
		// language preference key.
		res.updateLocale("vi");
		assertEquals("Thoát?", tv.getText().toString());
		// OK has no override, so the built-in Vietnamese string is used.
		assertEquals("Đồng ý", res.getString(R.string.OK));
		assertEquals("vi", a.getSharedPreferences().getString(BaseActivity.KEY_PREF_LANGUAGE_CODE, ""));
		assertArrayEquals(new String[] { "A", "B" }, res.getStringArray(R.array.LB_OPT_SOUNDS));
		assertArrayEquals(new String[] { "A", "B" }, (String[]) res.get("LB_OPT_SOUNDS", "string-array"));
		// Resource id 0 has no string, so the given fallback is returned.
		assertEquals("fallback", res.getText(0, "fallback"));
		assertEquals("lose", new String(res.openRawResource(R.raw.alose).readAllBytes(), StandardCharsets.UTF_8));
		assertEquals("claps", new String(res.openRawResource(R.raw.aclaps).readAllBytes(), StandardCharsets.UTF_8));
		// The PNG override is expected back as a BitmapDrawable with red pixels, and the XML color
		// file must also load as a drawable.
		assertEquals(Color.RED, ((BitmapDrawable) res.getDrawable(R.drawable.solid_light)).getBitmap().getPixel(0, 0));
		assertNotNull(res.getDrawable(R.drawable.solid_dark));
	}
}
