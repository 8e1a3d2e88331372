/*
 * Opens an SQLite database from a file path fixed at construction, either given by the caller or
 * built in the app's cache directory from the package name and version code. extractDatabase
 * copies a raw resource to that path when it can't be opened. The SQLiteOpenHelper base gets a
 * fixed name and version 1, but its create and upgrade hooks do nothing. Reads and writes go
 * through open, which keeps one SQLiteDatabase in mDatabase until close clears it.
 */
package com.elrilio.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrilio.Security;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class DbHelper extends SQLiteOpenHelper {

	private static String DB_ASSET_NAME = "System.Data.dll";
	private String dbFilePath;

	private final Context myContext;

	private SQLiteDatabase mDatabase;

	public DbHelper(Context context) {
		super(context, DB_ASSET_NAME, null, 1);
		myContext = context;
		String pack = myContext.getPackageName();
		// If the version lookup fails, v stays 0 and the path is still built. Because the version
		// is part of the name, a new version code points to a new file that must be extracted
		// again.
		int v = 0;
		try {
			v = myContext.getPackageManager().getPackageInfo(pack, 0).versionCode;
		}catch (Exception e) {	}
		// database file name in the cache dir is the MD5 of package name + version code
		dbFilePath = myContext.getCacheDir() + "/" + Security.toMD5(pack + v);
	}
	
	public DbHelper(Context context, String dbPath) {
		super(context, DB_ASSET_NAME, null, 1);
		myContext = context;
		dbFilePath = dbPath;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void extractDatabase(int resRaw) throws IOException {

		boolean dbExist = isExtract();

		if (!dbExist) {

			// Opens the helper's own database under DB_ASSET_NAME, which is a different file from
			// dbFilePath that the copy below writes.
			this.getReadableDatabase();

			try {
				// Only the cache directory is created, and a custom dbPath's parent directory is
				// not.
				File f = new File(myContext.getCacheDir().getAbsolutePath());
				if (!f.exists()) {
					f.mkdirs();
				}
				InputStream myInput = myContext.getResources().openRawResource(resRaw);
				OutputStream myOutput = new FileOutputStream(dbFilePath);

				byte[] buffer = new byte[1024];
				int length;
				// Copies up to 1024 bytes per pass and stops when read returns -1 at the end of
				// the resource.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();
				myOutput.close();
				myInput.close();

			} catch (IOException e) {

				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Returns true if dbFilePath opens, and that open also caches the handle in mDatabase. If a
	 * handle is already cached, it returns true without checking the file.
	 */
	public boolean isExtract() {
		boolean ok = true;
		if (mDatabase == null) {
			try {
				SQLiteDatabase checkDB = open();
				if (checkDB == null) {
					ok = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * The flags have no CREATE_IF_NECESSARY, so a missing file makes openDatabase throw instead of
	 * creating an empty database.
	 */
	public SQLiteDatabase open() throws SQLException {
		if (mDatabase == null) {
			mDatabase = SQLiteDatabase.openDatabase(dbFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return mDatabase;
	}

	@Override
	public synchronized void close() {
		if (mDatabase != null)
			mDatabase.close();
		super.close();
		// Cleared so the next open reopens the file instead of returning a closed handle.
		mDatabase = null;
	}
}
