/*
 * Menu that also exposes image size, item padding, orientation, theme, context and checked-item
 * state, and can invalidate with or without children.
 */
package com.elrilio.app;

import android.content.Context;
import android.view.Menu;

import com.elrilio.Margin;
import com.elrilio.Size;

public interface IMenu extends Menu {
	Size getFixImageSize();

	Margin getItemPadding();

	int getOrientation();

	void setCheckedItem(MenuBarItem item);

	void invalidate(boolean child);
	
	Context getContext();
	
	MenuThemes getTheme();

	MenuBarItem getCheckedItem();
}
