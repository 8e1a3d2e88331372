/*
 * Base activity that gives subclasses one shared progress dialog, a reused toast, cached sound
 * manager and localized resources, version info, app-private file locations, and back-key routing.
 * getResources builds its resources once, from the language code stored in the app-wide shared
 * preferences, so a language change only shows after the activity is recreated, for example
 * through restartActivity. Back key and lifecycle callbacks are forwarded to back() and to static
 * RenApp hooks. onCreate must run before the version getters return real values.
 */
package com.elrilio.app;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elrilio.R;
import com.elrilio.io.File;

import java.util.Locale;

public class BaseActivity extends FragmentActivity implements IBaseActivity,
		IRenActivity {
	public static final String KEY_PREF_LANGUAGE_CODE = "lang-code";
	/**
	 * Fallback language code used when the preference is absent.
	 */
	public static String DEF_LANGUAGE_CODE = "en";
	/**
	 * Created lazily on first show or hide and then reused for the activity's life.
	 */
	ProgressDialog mProgressDialog;

	private PackageInfo mPackageInfo;
	RenResources mRenResource;

	public void showProgressDialog(int resId) {
		privateShowProgressDialog(getString(resId), true);

	}

	public final SharedPreferences getSharedPreferences() {
		return super.getSharedPreferences(KEY_PREF_APP_SHARED, MODE_PRIVATE);
	}

	public SharedPreferences getPreferences() {
		return super.getPreferences(MODE_PRIVATE);
	};

	/**
	 * Cached after the first call: the locale is read from KEY_PREF_LANGUAGE_CODE in the app-wide
	 * preferences and set on the base resources' configuration. If reading fails, the
	 * configuration keeps its current locale.
	 */
	public RenResources getResources() {
		if (mRenResource == null) {
			Resources resource = super.getResources();
			Configuration config = resource.getConfiguration();
			try {
				Locale locale = new Locale(getSharedPreferences().getString(
						KEY_PREF_LANGUAGE_CODE, DEF_LANGUAGE_CODE));
				config.locale = locale;
			} catch (Exception e) {
			}
			mRenResource = new RenResources(this, super.getAssets(),
					resource.getDisplayMetrics(), config);
		}
		return mRenResource;
	};

	SoundManager soundManager;

	/**
	 * Created on first use and kept for the activity's life.
	 */
	public final SoundManager getSoundManager() {
		if (soundManager == null) {
			soundManager = new SoundManager(this);
		}
		return soundManager;
	}

	public void showProgressDialog(String message) {
		privateShowProgressDialog(message, true);
	}

	public void hideProgressDialog() {

		privateShowProgressDialog("", false);
	}

	/**
	 * The first call creates the dialog, even when only hiding, with the holo light theme from API
	 * 11. It is non-cancelable, so only hideProgressDialog closes it. Any exception from creating,
	 * showing or dismissing is swallowed.
	 */
	private final void privateShowProgressDialog(String message, boolean show) {
		try {
			if (mProgressDialog == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mProgressDialog = new ProgressDialog(this,
							ProgressDialog.THEME_HOLO_LIGHT);
				} else {
					mProgressDialog = new ProgressDialog(this);
				}
				mProgressDialog.setMessage(getString(R.string.LOADING));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
			}
			if (show) {
				mProgressDialog.setMessage(message);
				mProgressDialog.show();
			} else {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the visible one instead of queueing behind
	 * it.
	 */
	private Toast mToast;

	public final void toast(CharSequence text) {
		this.toast(text, Toast.LENGTH_SHORT);
	}

	public final void toast(int resId) {
		this.toast(resId, Toast.LENGTH_SHORT);
	}

	public final void toast(CharSequence text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public final int getVersionCode() {
		// Returns -1, and getVersionName returns "", when package info was not loaded.
		return mPackageInfo != null ? mPackageInfo.versionCode : -1;
	}

	public final String getVersionName() {
		return mPackageInfo != null ? mPackageInfo.versionName : "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = this.getPackageManager();
		try {
			mPackageInfo = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void toast(int resId, int duration) {
		this.toast(getString(resId), duration);
	}

	public boolean back() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches super.onKeyDown. The result is whatever back() returns, which
		// is false here, so subclasses override back() to consume the key.
		return (keyCode == KeyEvent.KEYCODE_BACK) ? this.back() : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public void foreClose() {
		super.finish();

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void restartActivity() {
		// Finishes first, then starts a new instance from the same intent, so the activity is
		// recreated with fresh resources.
		this.foreClose();
		Intent intent = this.getIntent();
		startActivity(intent);
	}

	@Deprecated
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onBackPressed() {
		// The value back() returns is ignored here. super.onBackPressed is not called, so the
		// activity is not finished by this method.
		this.back();
		RenApp.onBackPressed();
	};

	@Override
	protected void onPause() {
		super.onPause();
		RenApp.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RenApp.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// RenApp is notified before the framework tears the activity down.
		RenApp.onDistroy();
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		RenApp.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		RenApp.onSaveInstanceState(outState);
	}

	@Override
	public File getAppDataDir() {
		// The app's data directory is the parent of getFilesDir(). The other directory getters
		// build paths beneath it, while getFile resolves names inside getFilesDir() itself.
		return new File(this.getFilesDir().getParentFile());
	}

	@Override
	public File getSoundDir() {
		return new File(getAppDataDir().getAbsoluteFile() + "/sound/");
	}

	@Override
	public File getFile(String fileName) {
		return new File(this.getFilesDir().getAbsolutePath() + "/" + fileName);
	}

	@Override
	public File getTempDir() {
		return new File(getAppDataDir().getAbsoluteFile() + "/temp/");
	}

	@Override
	public File getTempFile(String fileName) {
		return new File(getAppDataDir().getAbsoluteFile() + "/temp/" + fileName);
	}

	@Override
	public File getImageDir() {
		return new File(getAppDataDir().getAbsoluteFile() + "/image/");
	}

	@Override
	public File getResourceDir() {
		return new File(getAppDataDir().getAbsoluteFile() + "/res/");
	}

	@Override
	public File getDatabaseDir() {
		return new File(getAppDataDir().getAbsoluteFile() + "/db/");
	}

}
