/*
 * FragmentActivity variant that routes the same content, lifecycle, finish, back and configuration
 * events to a SupportActivity. It adds a lazily built progress dialog, a single reused Toast,
 * package version info read in onCreate, a lazily built RenResources, and File paths under the
 * app's data directory. finish goes through the support object, while foreClose calls the platform
 * finish directly. restartActivity uses foreClose to close and then relaunches with the same
 * intent.
 */
package com.elrilio.app;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velnozo.apps.R;
import com.elrilio.dialog.ProgressDialog;
import com.elrilio.io.File;

public class RenFragmentActivity extends FragmentActivity implements
        ISupportActivity, IRenActivity {
    private SupportActivity mSupport = new SupportActivity(this);
    /**
     * Built on the first show or hide call and reused afterwards.
     */
    ProgressDialog mProgressDialog;
    RenResources mRenResource;
    SoundManager soundManager;
    private Toast mToast;
    /**
     * Null if the lookup in onCreate failed; the version getters then return -1 and an empty
     * string.
     */
    private PackageInfo mPackageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Looked up before the support dispatch. A failure is only printed and leaves
            // mPackageInfo null.
            mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSupport.dispatchOnCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        mSupport.dispatchSetContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        mSupport.dispatchSetContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mSupport.dispatchSetContentView(view, params);
    }

    @Override
    protected void onPause() {
        mSupport.dispatchOnPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mSupport.dispatchOnResume();
        super.onResume();
    }

    @Override
    public final SupportActivity getSupport() {
        return mSupport;
    }

    @Override
    public boolean back() {
        // Returns false, whereas RenActivity always returns true; the back key reaches the support
        // object through onBackPressed instead.
        return false;
    }

    @Override
    public void foreClose() {
        // Skips dispatchFinish and closes through FragmentActivity's own finish.
        super.finish();
    }

    @Override
    public void finish() {
        getSupport().dispatchFinish();
    }

    @Override
    public void setTheme(AppThemes theme) {
        getSupport().setTheme(theme);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default close-on-back does not run here.
        getSupport().dispatchOnBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getSupport().dispatchOnConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    private final void privateShowProgressDialog(String msg, boolean show) {
        // Every exception from building, showing or dismissing the dialog is swallowed without a
        // trace.
        try {
            // The dialog is created once as non-cancelable, with a loading message that each show
            // call replaces.
            if (mProgressDialog == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                } else {
                    mProgressDialog = new ProgressDialog(this);
                }
                mProgressDialog.setMessage(getString(R.string.LOADING));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            if (show) {
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            } else {
                // Calling hide before any show still builds the dialog and then dismisses it.
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void showProgressDialog(int resId) {
        privateShowProgressDialog(getString(resId), true);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // The fixed file name makes these preferences shared across
        // Activities, unlike getPreferences().
        return getSharedPreferences(KEY_PREF_APP_SHARED, MODE_PRIVATE);
    }

    @Override
    public SharedPreferences getPreferences() {
        return getPreferences(MODE_PRIVATE);
    }

    @Override
    public RenResources getResources() {
        // Built once from the superclass's assets, display metrics and configuration, then
        // returned for every later call.
        if (mRenResource == null) {
            Resources res = super.getResources();
            mRenResource = new RenResources(this, super.getAssets(),
                    res.getDisplayMetrics(), res.getConfiguration());
        }
        return mRenResource;
    }

    @Override
    public void showProgressDialog(String msg) {
        privateShowProgressDialog(msg, true);
    }

    @Override
    public void hideProgressDialog() {
        privateShowProgressDialog("", false);
    }

    @Override
    public final void toast(CharSequence msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public final void toast(int resId) {
        toast(resId, Toast.LENGTH_SHORT);
    }

    @Override
    public final void toast(CharSequence msg, int duration) {
        // A single Toast is kept, so a new message replaces the text and duration of the current
        // one instead of creating another.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, duration);
        } else {
            mToast.setText(msg);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    @Override
    public final void toast(int resId, int duration) {
        toast(getString(resId), duration);
    }

    @Override
    public final int getVersionCode() {
        return mPackageInfo != null ? mPackageInfo.versionCode : -1;
    }

    @Override
    public final String getVersionName() {
        return mPackageInfo != null ? mPackageInfo.versionName : "";
    }

    @Override
    public File getAppDataDir() {
        // The app data directory is the parent of getFilesDir().
        return new File(getFilesDir().getParentFile());
    }

    @Override
    public File getSoundDir() {
        // The sound, temp, image, res and db paths append a fixed subpath to the app data
        // directory; nothing here creates those directories.
        return new File(getAppDataDir().getAbsoluteFile() + "/sound/");
    }

    @Override
    public File getFile(String name) {
        // Unlike the other helpers, getFile resolves inside getFilesDir() itself rather than its
        // parent. A name with slashes, such as "a/b.txt", points into a subdirectory.
        return new File(getFilesDir().getAbsolutePath() + "/" + name);
    }

    @Override
    public File getTempDir() {
        return new File(getAppDataDir().getAbsoluteFile() + "/temp/");
    }

    @Override
    public File getTempFile(String fileName) {
        return new File(getAppDataDir().getAbsoluteFile() + "/temp/"
                + fileName);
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

    @Override
    public void restartActivity() {
        // foreClose is used rather than finish, so the support object's finish handling is skipped
        // before the activity relaunches with its original intent.
        foreClose();
        startActivity(getIntent());
    }
}
