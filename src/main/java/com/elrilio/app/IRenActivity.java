/*
 * Activity services contract covering the progress dialog, toasts, restart and immediate close,
 * version info, preferences, and File locations for app data, temp files, images, resources,
 * databases and sounds.
 */
package com.elrilio.app;

import android.content.SharedPreferences;

import com.elrilio.io.File;

public interface IRenActivity {
	void showProgressDialog(int resId);

	void showProgressDialog(String message);

	void hideProgressDialog();

	void toast(CharSequence text);

	void toast(int resId);

	void toast(CharSequence text, int duration);

	void toast(int resId, int duration);

	void restartActivity();

	void foreClose();

	int getVersionCode();

	String getVersionName();

	/**
	 * Name of the preferences file that getSharedPreferences opens, shared by every activity in
	 * the app.
	 */
	String KEY_PREF_APP_SHARED = "app-shared-preferences";

	SharedPreferences getSharedPreferences();

	SharedPreferences getPreferences();

	File getTempDir();

	File getAppDataDir();

	File getTempFile(String fileName);

	File getImageDir();

	File getResourceDir();

	File getDatabaseDir();

	File getFile(String fileName);

	File getSoundDir();

}
