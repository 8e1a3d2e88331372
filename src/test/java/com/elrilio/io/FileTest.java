/*
 * Tests the file helpers in an io folder under the cache directory. It covers text and byte reads
 * and writes, copying, save on an existing file, extracting a raw resource through a wrapped
 * Context, extension and MIME lookup, listing, the delete operations and icon thumbnails. Both
 * file tests use the same io folder.
 */
package com.elrilio.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileTest {

	final Context app = RuntimeEnvironment.getApplication();
	final File dir = new File(app.getCacheDir(), "io");

	@Test
	public void writesReadsCopiesAndExtracts() throws Exception {
		File a = new File(dir, "a.txt");
		a.setAllText("hello");
		assertEquals("hello", a.getAllText());
		assertArrayEquals("hello".getBytes(), a.readAll());
		// copyTo creates the missing sub folder on the way.
		assertTrue(a.copyTo(dir + "/sub/b.txt", false));
		File b = new File(dir + "/sub/b.txt");
		assertEquals("hello", File.readAllText(b.getInputStream()));
		// save returns true, yet the next line expects b to keep "hello", so with false an
		// existing file is left untouched.
		assertTrue(File.save(new ByteArrayInputStream("x".getBytes()), b.getPath(), false));
		assertEquals("hello", b.getAllText());
		final Resources res = app.getResources();
		Context ctx = new ContextWrapper(app) {
			public Resources getResources() {
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					public InputStream openRawResource(int id) {
						// Each id yields "raw" plus the id, so the extracted content shows which
						// id was read.
						return new ByteArrayInputStream(("raw" + id).getBytes());
					}
				};
			}
		};
		assertTrue(File.extractFromRaw(ctx, 5, dir + "/r/c.bin"));
		assertEquals("raw5", new File(dir, "r/c.bin").getAllText());
		assertEquals("txt", a.getExtension());
		assertEquals("text/plain", a.getMimeType());
		// A folder name without a dot gives an empty extension.
		assertEquals("", dir.getExtension());
	}

	@Test
	public void listsAndDeletes() throws Exception {
		new File(dir, "f1").setAllText("1");
		new File(dir, "s/f2").setAllText("2");
		new File(dir, "e").mkdirs();
		assertEquals(3, dir.listFilesEx().length);
		// list on a plain file returns an empty array, not null.
		assertEquals(0, new File(dir, "f1").list().length);
		Directory d = new Directory(dir.getPath());
		d.delFiles();
		assertFalse(new File(dir, "f1").exists());
		// delFiles has removed f1; delDirs then removes the empty folder e but keeps s, which
		// still holds f2.
		d.delDirs();
		assertEquals("s", dir.list()[0]);
		assertEquals(1, dir.list().length);
		d.delAll();
		assertFalse(dir.exists());
		new File(dir, "s/f2").setAllText("2");
		// delete succeeds on a folder that still has content, and isEmpty is then true for the
		// removed folder.
		assertTrue(dir.delete());
		assertTrue(dir.isEmpty());
	}

	@Test
	public void thumbnailFitsTheIconInsideTheSquare() {
		Drawable icon = new Drawable() {
			public int getIntrinsicWidth() {
				return 200;
			}

			public int getIntrinsicHeight() {
				return 100;
			}

			public void draw(Canvas canvas) {}

			public void setAlpha(int alpha) {}

			public void setColorFilter(ColorFilter cf) {}

			public int getOpacity() {
				return 0;
			}
		};
		Drawable thumb = File.createIconThumbnail(icon, 50, Bitmap.Config.ARGB_8888);
		// 200x100 scaled into a 50 square gives 50x25; centring vertically gives top (50-25)/2 =
		// 12 in integer math and bottom 12+25 = 37.
		assertEquals(new Rect(0, 12, 50, 37), icon.getBounds());
		assertEquals(50, ((BitmapDrawable) thumb).getBitmap().getHeight());
	}
}
