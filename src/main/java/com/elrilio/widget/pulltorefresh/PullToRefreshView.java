package com.elrilio.widget.pulltorefresh;

import android.view.View;

/**
 * Holds the types IPullToRefreshView names. The tree uses no constant or callback of them yet.
 */
public class PullToRefreshView {

	public enum PullAt {
	}

	public enum State {
	}

	public interface OnPullEventListener<T extends View> {
	}

	public interface OnRefreshListener {
	}
}
