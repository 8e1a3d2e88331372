package com.elrilio.widget.pulltorefresh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Contract for a view that wraps a scrollable view of type T and adds pull-to-refresh and
 * load-more. T also types the pull event listener, so that listener receives the wrapped view
 * type. setPullAt sets where pulling is possible, while getCurrentPullAt reports the side being
 * pulled right now. setRefreshing() and setRefreshing(boolean) both enter the refreshing state;
 * the boolean one chooses whether to scroll to the header or footer loading layouts.
 * onRefreshComplete ends both a refresh and a load. The loading drawable can be set for every side
 * at once, or for a single PullAt side. getState reports the overall state.
 */
public interface IPullToRefreshView<T extends View> {

	/**
	 * Get the Wrapped Refreshable View. Anything returned here has already been
	 * added to the content view.
	 * 
	 * @return The View which is currently wrapped
	 */
	T getRefreshableView();

	/**
	 * Get the side the view is currently being pulled at.
	 * 
	 * @return the current PullAt value
	 */
	PullToRefreshView.PullAt getCurrentPullAt();

	/**
	 * Whether the Refreshable View filters touch events from the user.
	 * 
	 * @return true if touch events are filtered
	 */
	boolean getFilterTouchEvents();

	/**
	 * Get the PullAt characteristic of the PullToRefresh View, which will inform
	 * in which situations Pull-to-Refresh is possible.
	 * 
	 * @return PullAt - Enum value, describing where pulling is possible.
	 */
	PullToRefreshView.PullAt getPullAt();

	/**
	 * Whether loading more is enabled for this view.
	 * 
	 * @return true if loading more is enabled.
	 */
	boolean isLoadMoreEnabled();

	/**
	 * Whether overscroll is enabled.
	 * 
	 * @see #setOverScrollEnabled(boolean)
	 * @return true if overscroll is enabled
	 */
	boolean isOverScrollEnabled();

	/**
	 * Returns whether the Pull-to-Refresh view is currently in 'refreshing' mode
	 * 
	 * @return true if the Pull-to-Refresh view is refreshing
	 */
	boolean isRefreshing();

	/**
	 * Whether the Refreshable View can be scrolled while refreshing.
	 * 
	 * @return true if scrolling is allowed while refreshing
	 */
	boolean isScrollingWhileRefreshing();

	/**
	 * Call this when your Refresh or Load has completed.
	 */
	void onRefreshComplete();

	/**
	 * Sets whether the Refreshable View should filter all touch events from the
	 * user.
	 * 
	 * @param filterEvents
	 *          - Whether the Touch Events should be filtered.
	 */
	void setFilterTouchEvents(boolean filterEvents);

	/**
	 * Sets the Drawable that will be used as the loading drawable.
	 * 
	 * @param drawable
	 *          - Drawable to display
	 * @see #setLoadingDrawable(android.graphics.drawable.Drawable, PullToRefreshView.PullAt)
	 */

	void setLoadingDrawable(Drawable drawable);

	/**
	 * Sets the Drawable that will be used as the loading drawable for the given
	 * side.
	 * 
	 * @param drawable
	 *          - the Drawable to display
	 * @param pullAt
	 *          - the side this drawable is used for.
	 */

	void setLoadingDrawable(Drawable drawable, PullToRefreshView.PullAt pullAt);

	/**
	 * Register a callback to be invoked when the Pulling starts or stops, and a
	 * reference to the Refreshable View.
	 * 
	 * @param listener
	 *          - Listener to be invoked
	 */

	void setOnPullEventListener(PullToRefreshView.OnPullEventListener<T> listener);

	/**
	 * Register a callback to be invoked when a Pull-to-Refresh View is refreshing.
	 * 
	 * @param listener
	 *          - Listener to be invoked
	 */
	void setOnRefreshListener(PullToRefreshView.OnRefreshListener listener);

	/**
	 * Enable/Disable Overscrolling for this View.
	 * 
	 * @param enabled
	 *          - true if you want Overscrolling, false if you don't
	 */
	void setOverScrollEnabled(boolean enabled);

	/**
	 * Set the PullAt characteristic of the PullToRefresh View. This will inform in
	 * which situations PullToRefresh is possible.
	 * 
	 * @param pullAt
	 *          - Enum Value describing when PullToRefresh should occur
	 */
	void setPullAt(PullToRefreshView.PullAt pullAt);

	/**
	 * Set the state of the PullToRefresh View to 'refreshing'.
	 */
	void setRefreshing();

	/**
	 * Set the state of the PullToRefresh View to 'refreshing'.
	 * 
	 * @param doScroll
	 *          - true if you want to force a scroll to the Header/Footer and show
	 *          any loading layouts
	 */
	void setRefreshing(boolean doScroll);

	/**
	 * Set the Interpolator to use when automatically scrolling to show the
	 * Refreshing layouts.
	 * 
	 * @param interpolator
	 *          - Interpolator to use
	 */
	void setScrollAnimationInterpolator(Interpolator interpolator);

	/**
	 * Controls whether the Refreshable View can be scrolled or not while
	 * refreshing.
	 * 
	 * @param allowScroll
	 *          - Whether to allow scrolling or not
	 */

	void setScrollingWhileRefreshing(boolean allowScroll);

	/**
	 * Set the label describing the last update time.
	 * 
	 * @param label
	 *          - CharSequence to display
	 */
	void setLastUpdatedLabel(CharSequence label);

	/**
	 * Whether the Header/Footer Loading Views should be visible while this View
	 * is being refreshed.
	 * 
	 * @return - True if the Views will be shown while refreshing
	 */
	boolean getShowViewWhileRefreshing();

	/**
	 * Set whether the Header/Footer Loading Views should be visible while this
	 * View is being refreshed.
	 * 
	 * @param showView
	 *          - true to show the Views while refreshing
	 */
	void setShowViewWhileRefreshing(boolean showView);

	/**
	 * Get the state of the PullToRefresh View.
	 * 
	 * @return - {@link PullToRefreshView.State}
	 */
	PullToRefreshView.State getState();
}
