/*
 * Tests the database helpers on a three-row SQLite table t that sourceDb rebuilds on every call.
 * The first test serves that file as every raw resource through a wrapped Context and checks that
 * DbHelper extracts it and opens it. The second runs Entity's chained select, update and delete
 * builders. The third loads a cursor into DataTable.
 */
package com.elrilio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	final Context app = RuntimeEnvironment.getApplication();

	File sourceDb() {
		File f = new File(app.getFilesDir(), "src.db");
		// Deleting first makes every call start from exactly the three rows inserted below.
		f.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		db.execSQL("create table t(id integer, name text, grp integer)");
		db.execSQL("insert into t values (1,'a',1),(2,'b',1),(3,'c',2)");
		db.close();
		return f;
	}

	@Test
	public void extractsThePackagedDatabaseOnceAndOpensIt() throws Exception {
		final File src = sourceDb();
		final Resources res = app.getResources();
		// Every raw resource id opens the source file, so extractDatabase reads it whichever id it
		// asks for.
		Context ctx = new ContextWrapper(app) {
			public Resources getResources() {
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					public InputStream openRawResource(int id) {
						try {
							return new FileInputStream(src);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				};
			}
		};
		DbHelper h = new DbHelper(ctx);
		assertFalse(h.isExtract());
		h.extractDatabase(1);
		assertEquals(3, h.open().rawQuery("select * from t", null).getCount());
		h.close();
		// The second extractDatabase runs with the source deleted. isExtract then being true shows
		// the copy made the first time is still there.
		src.delete();
		h.extractDatabase(1);
		assertTrue(h.isExtract());
	}

	@Test
	public void entityBuildsAndRunsQueries() {
		final Cursor[] last = new Cursor[1];
		Entity<String> e = new Entity<String>(new DbHelper(app, sourceDb().getPath()), "t") {
			// Keeps the last cursor so the test can check that getCount closes it.
			public Cursor select() {
				return last[0] = super.select();
			}

			// Collects only the first selected column as strings and closes the cursor.
			protected ArrayList<String> toList(Cursor c, String[] cols) {
				ArrayList<String> l = new ArrayList<String>();
				while (c.moveToNext())
					l.add(c.getString(0));
				c.close();
				return l;
			}
		};
		assertEquals(3, e.getCount());
		assertTrue(last[0].isClosed());
		// grp 1 or id 3 matches ids 1, 2 and 3; id desc orders them c, b, a; top(2) keeps c and b.
		assertEquals(Arrays.asList("c", "b"), e.select(new String[] { "name" }).where("grp", 1).or("id", 3)
				.orderBy("id desc").top(2).toList());
		assertEquals(Arrays.asList("a"), e.select(new String[] { "name" }).where("grp", 1).and("id", 1).toList());
		// Only grp 1 has more than one row, so only it passes the having clause.
		assertEquals(Arrays.asList("1"), e.select(new String[] { "grp" }).groupBy("grp").having("count(*) > 1").toList());
		assertEquals(1, e.update().set("name", "z").where("id", 1).exec());
		assertEquals(Arrays.asList("1"), e.select(new String[] { "id" }).whereClause("name = ?", "z").toList());
		assertEquals(1, e.delete().where("grp", 2).exec());
		// Deleting the grp 2 row leaves two; an empty column array still counts rows.
		assertEquals(2, e.select(new String[0]).getCount());
	}

	@Test
	public void dataTableHoldsTheCursorColumnsAndRows() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(sourceDb().getPath(), null, 0);
		DataTable t = new DataTable(db.rawQuery("select name, grp from t order by id", null));
		// The database is closed before any read, so DataTable must copy the rows when it is
		// constructed.
		db.close();
		assertEquals("grp", t.getColumns().get(1).name);
		assertEquals(3, t.getRows().size());
		// getCell takes column first, then row: column 0 of row 2 is the name of the third row,
		// "c".
		assertEquals("c", t.getCell(0, 2).value);
		assertEquals("2", t.getCell(1, 2).value);
	}
}
