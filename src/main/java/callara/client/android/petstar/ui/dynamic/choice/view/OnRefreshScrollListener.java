/*
 * The view is passed with each call, so one listener can serve several views.
 */
package callara.client.android.petstar.ui.dynamic.choice.view;

import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;

/**
 * Told of each scroll step of a pull-to-refresh view; dy is the step in pixels.
 */
public interface OnRefreshScrollListener {

    void onScrolled(PullToRefreshView pullToRefreshView, int dy);
}
