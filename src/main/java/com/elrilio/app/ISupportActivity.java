/*
 * Activity contract that adds AppThemes theming, a SupportActivity helper and back-press handling.
 */
package com.elrilio.app;

public interface ISupportActivity extends IBaseActivity {
	void setTheme(AppThemes theme);
	SupportActivity getSupport();
	void onBackPressed();
}
