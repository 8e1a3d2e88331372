package com.elrilio.widget.pageview.indicator;

/**
 * Interface for a PagerAdapter to supply an icon for each page. Used by
 * {@link TabPageIndicator}.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
