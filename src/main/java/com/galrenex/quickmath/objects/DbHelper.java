/*
 * Copies a database bundled in the app's assets into the cache directory and opens that copy
 * directly by path. The copy's file name is the MD5 of the package name plus version code, so each
 * new version code points at a new file that is not yet extracted. isExtract probes by opening the
 * file, and extractDatabase copies only when that probe fails.
 */
package com.galrenex.quickmath.objects;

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
	private static String DB_ASSET_NAME = "System.Data.final.dll";

	private final Context myContext;
	private String dbFilePath;
	private SQLiteDatabase mDatabase;

	public DbHelper(Context context) {
		super(context, DB_ASSET_NAME, null, 1);
		this.myContext = context;

		String packageName = myContext.getPackageName();
		// Stays 0 if the package info lookup fails, so the file name is then built from the
		// package name and "0".
		int appVerCode = 0;
		try {
			appVerCode = myContext.getPackageManager().getPackageInfo(packageName,
					0).versionCode;
		} catch (Exception e) {

		}
		this.dbFilePath = myContext.getCacheDir()
				+ "/"
				+ Security.toMD5(packageName + String.valueOf(appVerCode));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void extractDatabase() throws IOException {
		if (!isExtract()) {
			getReadableDatabase();
			try {
				File fd = new File(myContext.getCacheDir().getAbsolutePath());
				if (!fd.exists())
					fd.mkdirs();
				InputStream myInput = myContext.getAssets().open(DB_ASSET_NAME);
				OutputStream myOutput = new FileOutputStream(dbFilePath);
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks until read returns no more bytes.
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

	public boolean isExtract() {
		boolean rst = true;
		if (mDatabase == null) {
			try {
				// A failed open, whether it returns null or throws, counts as not extracted; a
				// successful open is cached in mDatabase, so later calls return true at once.
				if (open() == null)
					rst = false;
			} catch (Exception e) {
				e.printStackTrace();
				rst = false;
			}
		}
		return rst;
	}

	public SQLiteDatabase open() throws SQLException {
		if (mDatabase == null)
			mDatabase = SQLiteDatabase.openDatabase(dbFilePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return mDatabase;
	}

	@Override
	public synchronized void close() {
		if (mDatabase != null) {
			mDatabase.close();
		}
		super.close();
		// Clearing the field lets a later open() reopen the file instead of returning the closed
		// handle.
		mDatabase = null;
	}
}
