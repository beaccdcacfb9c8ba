/*
 * Drives paged loading for a RecyclerView or AbsListView. A Mugen attacher watches scrolling and
 * calls loadNextPageData near the end of the list, while subclasses perform each request in
 * onLoadFirstPageData or onLoadNextPageData and report back through the internal listener. That
 * listener advances the page cursor on each result, switches the loading, load-more and
 * pull-to-refresh views, and forwards every callback to an optional delegate. The cursor is either
 * a page number or the time of the last result. The expected order is: construct, optionally
 * attach views and a delegate, call loadFirstPageData, let scrolling request later pages, then
 * call release.
 */
package callara.client.android.petstar.loader;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.executor.MainThreadExecutor;

public abstract class PageDataLoader<T extends BasePageBean> {

    /**
     * Bundle keys under which saveInstanceState and restoreInstanceState keep the two cursor
     * values.
     */
    private static final String KEY_LAST_PAGE_NEXT_NO = "pageNextNo";
    private static final String KEY_LAST_PAGE_NUM = "pageNum";

    private BaseAttacher mLoadMoreAttacher;
    private LoadingView mLoadingView;
    private LoadMoreView mLoadMoreView;
    private PullToRefreshView mPullToRefreshView;
    private WithLoadingViewHeadItem mWithLoadingViewHeadItem;

    /**
     * Cursor handed to the subclass. In page-number mode it is the page to fetch, starting at 1;
     * otherwise it is the time of the last result, starting at 0. init overwrites this default.
     */
    private long mPageNextNo = 0;
    /**
     * Count of the next page, starting at 1 in both modes and raised by onNext whatever the mode.
     */
    private int mPageNextNum = 1;
    private int mPageSize = 20;
    /**
     * Affects only the two cache callbacks: when false, they leave the loading UI alone on
     * first-page loads.
     */
    private boolean autoLoading = true;
    private boolean isUsePageNo;
    /**
     * Set true in onStart and false only in onComplete or onError; the Mugen callbacks report it
     * to the attacher as the in-flight state.
     */
    private boolean isLoading;
    /**
     * Set by the two load methods before the subclass runs, so the listener can tell a first-page
     * load from a next-page load.
     */
    private boolean isLoadFirstData;

    private Listener<T> mDelegateListener;
    /**
     * Every callback updates this loader's own state and views first and then forwards to
     * mDelegateListener when one is set.
     */
    private Listener<T> mListener = new Listener<T>() {
        @Override
        public void onStart(Controller controller) {
            isLoading = true;
            // On a first-page load the footer is hidden; on a next-page load it is shown with its
            // loading text.
            if (isLoadFirstData()) {
                if (mLoadMoreView != null) {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            } else {
                if (mLoadMoreView != null) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onStart(controller);
            }
        }

        @Override
        public void onCacheComplete(Controller controller, T result) {
            // A cache hit clears the loading state. Like the other UI branches here, it prefers
            // LoadingView and falls back to the head item only when no LoadingView was set.
            if (isLoadFirstData() && autoLoading) {
                if (mLoadingView != null) {
                    mLoadingView.setLoading(false);
                } else if (mWithLoadingViewHeadItem != null) {
                    mWithLoadingViewHeadItem.setLoading(false);
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onCacheComplete(controller, result);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            // A cache miss on a first-page load shows the loading string in whichever loading view
            // is present.
            if (isLoadFirstData() && autoLoading) {
                if (mLoadingView != null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                } else if (mWithLoadingViewHeadItem != null) {
                    mWithLoadingViewHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }
            if (mDelegateListener != null) {
                mDelegateListener.onCacheFail(controller);
            }
        }

        @Override
        public void onNext(Controller controller, T result) {
            // Without page numbers, the result's time is the cursor for the next page
            if (isUsePageNo) {
                // Example in page-number mode: the first load requests page 1, then onNext sets
                // the cursor to 2 for the next request. In time mode, the result's time replaces
                // the cursor outright.
                mPageNextNo += 1;
            } else {
                mPageNextNo = result.time;
            }
            // Example: after the first page this count goes from 1 to 2 in either mode.
            mPageNextNum += 1;
            if (mDelegateListener != null) {
                mDelegateListener.onNext(controller, result);
            }
        }

        @Override
        public void onComplete(Controller controller) {
            isLoading = false;
            // The footer switches to its no-more text after every completion. It is visible only
            // if onStart made it visible, which happens for next-page loads.
            setUINoMoreText();
            if (mLoadingView != null) {
                mLoadingView.setLoading(false);
            } else if (mWithLoadingViewHeadItem != null) {
                mWithLoadingViewHeadItem.setLoading(false);
            }
            if (mPullToRefreshView != null) {
                // The pull-to-refresh view is told to finish 300 ms later on the main thread. Any
                // exception from the view is caught and printed rather than escaping the posted
                // Runnable.
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPullToRefreshView.setRefreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
            if (mDelegateListener != null) {
                mDelegateListener.onComplete(controller);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // onNext did not run on failure, so the cursor still points at the failed page and a
            // later load-more retries that same page.
            isLoading = false;
            setUINoMoreText();
            // Load-more is switched back on and the adapter footer is refreshed; the attacher is
            // always non-null here because every constructor creates it.
            setLoadMoreEnabled(true);
            if (mLoadMoreAttacher.getAdapter() != null) {
                mLoadMoreAttacher.getAdapter().updateFooter();
            }
            if (mPullToRefreshView != null) {
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPullToRefreshView.setRefreshFail();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
            if (mDelegateListener != null) {
                mDelegateListener.onError(controller, error);
            }
        }
    };
    private int mLoadMoreOffset;


    /**
     * Each constructor calls init before attaching, because the attach step passes mLoadMoreOffset
     * to the attacher and would otherwise pass 0.
     */
    public PageDataLoader(RecyclerView recyclerView, RecyclerView.OnScrollListener onScrollListener, boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initRecyclerView(recyclerView, onScrollListener);
    }

    public PageDataLoader(RecyclerView recyclerView, boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initRecyclerView(recyclerView, null);
    }

    public PageDataLoader(AbsListView absListView, AbsListView.OnScrollListener onScrollListener, boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initAbsListView(absListView, onScrollListener);
    }

    public PageDataLoader(AbsListView absListView, boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        init(isUsePageNo, pageSize, loadMoreOffset);
        initAbsListView(absListView, null);
    }

    /**
     * Resets the cursor to the start for the chosen mode and clamps the settings, for example
     * pageSize 0 becomes 1 and loadMoreOffset 1 becomes 2.
     */
    private void init(boolean isUsePageNo, int pageSize, int loadMoreOffset) {
        if (isUsePageNo) {
            mPageNextNo = 1;
            mPageNextNum = 1;
        } else {
            mPageNextNo = 0;
            mPageNextNum = 1;
        }
        this.isUsePageNo = isUsePageNo;
        mPageSize = Math.max(1, pageSize);
        mLoadMoreOffset = Math.max(2, loadMoreOffset);
    }

    /**
     * When the bundle is non-null both cursor values are read back, and a missing key reads as 0.
     * Load-more is re-enabled and restarted even when the bundle is null.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPageNextNo = savedInstanceState.getLong(KEY_LAST_PAGE_NEXT_NO);
            mPageNextNum = savedInstanceState.getInt(KEY_LAST_PAGE_NUM);
        }
        if (mLoadMoreAttacher != null) {
            mLoadMoreAttacher.setLoadMoreEnabled(true);
            mLoadMoreAttacher.start();
        }
    }

    /**
     * Stores the current cursor so restoreInstanceState can resume from the same page.
     */
    public void saveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putLong(KEY_LAST_PAGE_NEXT_NO, mPageNextNo);
            outState.putInt(KEY_LAST_PAGE_NUM, mPageNextNum);
        }
    }

    /**
     * The setters for the optional views follow; each listener callback null-checks these before
     * touching them.
     */
    public void setDepositLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setDepositLoadingView(LoadingView loadingView) {
        mLoadingView = loadingView;
    }

    public void setDepositLoadingViewHeadItem(WithLoadingViewHeadItem headItem) {
        mWithLoadingViewHeadItem = headItem;
    }

    public void setDepositPullToRefreshView(PullToRefreshView pullToRefreshView) {
        mPullToRefreshView = pullToRefreshView;
    }

    private void initRecyclerView(RecyclerView recyclerView, RecyclerView.OnScrollListener onScrollListener) {
        // The attacher asks for a new page through onLoadMore and learns whether a request is
        // running through isLoading.
        mLoadMoreAttacher = Mugen.with(recyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadNextPageData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        mLoadMoreAttacher.setOnScrollListener(onScrollListener);
        mLoadMoreAttacher.setLoadMoreOffset(mLoadMoreOffset);
    }

    private void initAbsListView(AbsListView absListView, AbsListView.OnScrollListener onScrollListener) {
        mLoadMoreAttacher = Mugen.with(absListView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadNextPageData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        mLoadMoreAttacher.setOnScrollListener(onScrollListener);
        mLoadMoreAttacher.setLoadMoreOffset(mLoadMoreOffset);
    }

    public void setDelegateLoadListener(Listener<T> listener) {
        mDelegateListener = listener;
    }

    /**
     * Restarts from the first page for the current mode, marks the load as a first-page load, and
     * hands mListener to the subclass along with the fresh cursor.
     */
    public void loadFirstPageData(boolean isLoadCache) {
        if (isUsePageNo) {
            mPageNextNo = 1;
            mPageNextNum = 1;
        } else {
            mPageNextNo = 0;
            mPageNextNum = 1;
        }
        isLoadFirstData = true;
        onLoadFirstPageData(mListener, isLoadCache, mPageNextNo, mPageNextNum, mPageSize);
    }

    /**
     * Passes the cursor unchanged; it only moves in onNext when a result arrives.
     */
    public void loadNextPageData() {
        isLoadFirstData = false;
        onLoadNextPageData(mListener, mPageNextNo, mPageNextNum, mPageSize);
    }

    public boolean isLoadFirstData() {
        return isLoadFirstData;
    }

    public boolean isLoadingData() {
        return isLoading;
    }

    /**
     * Reads the attacher directly; the constructors always assign it.
     */
    public boolean isLoadMoreEnabled() {
        return mLoadMoreAttacher.isLoadMoreEnabled();
    }

    /**
     * Reapplies init with the already clamped settings, so only the cursor changes back to the
     * start and no request is made.
     */
    public void reset() {
        init(isUsePageNo, mPageSize, mLoadMoreOffset);
    }

    public void setPageNextNo(long pageNextNo) {
        mPageNextNo = pageNextNo;
    }

    public long getPageNextNo() {
        return mPageNextNo;
    }

    public void setPageNextNum(int pageNextNum) {
        mPageNextNum = pageNextNum;
    }

    public int getPageNextNum() {
        return mPageNextNum;
    }

    public int getPageSize() {
        return mPageSize;
    }

    /**
     * Acts only when the state actually changes, and enabling also calls start() on the attacher.
     */
    public void setLoadMoreEnabled(boolean enable) {
        if (mLoadMoreAttacher != null) {
            if (enable != isLoadMoreEnabled()) {
                if (enable) {
                    mLoadMoreAttacher.setLoadMoreEnabled(true);
                    mLoadMoreAttacher.start();
                } else {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }
            }
        }
    }

    private void setUINoMoreText() {
        if (mLoadMoreView != null) {
            mLoadMoreView.noMoreText();
        }
    }

    public void setUILoading() {
        if (mLoadingView != null) {
            mLoadingView.setLoading(true);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoading(true);
        }
    }

    /**
     * Same LoadingView-first choice as setUILoading(), but with an explicit on or off state.
     */
    public void setUILoading(boolean isLoading) {
        if (mLoadingView != null) {
            mLoadingView.setLoading(isLoading);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoading(isLoading);
        }
    }

    public void setAutoLoading(boolean autoLoading) {
        this.autoLoading = autoLoading;
    }

    /**
     * Both no-data setters route the message to LoadingView when present, otherwise to the head
     * item. The drawable variant passes the resource to the head item in the same call.
     */
    public void setUINoDataVisible(String error) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataVisible(error);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setNoDataView(error);
        }
    }

    public void setUINoDataDrawable(String error, int res) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataVisible(error);
            mLoadingView.setNoDataDrawable(res);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setNoDataView(error, res);
        }
    }

    /**
     * With a LoadingView, tapping the fail view reloads the first page without cache. The head
     * item receives only the message.
     */
    public void setUILoadFail(String error) {
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(error);
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadFirstPageData(false);
                }
            });
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoadedFailed(error);
        }
    }

    /**
     * Same as setUILoadFail(String), except the caller supplies the tap handler.
     */
    public void setUILoadFail(String error, LoadingView.OnLoadingViewClickFailListener clickFailListener) {
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(error);
            mLoadingView.setOnLoadFailListener(clickFailListener);
        } else if (mWithLoadingViewHeadItem != null) {
            mWithLoadingViewHeadItem.setLoadedFailed(error);
        }
    }

    /**
     * Detaches the scroll listener and drops both listeners. A load started after this hands null
     * to the subclass as its listener.
     */
    public void release() {
        if (mLoadMoreAttacher != null) {
            mLoadMoreAttacher.setOnScrollListener(null);
        }
        mListener = null;
        mDelegateListener = null;
    }

    /**
     * Implementations must report through the given listener and end with onComplete or onError,
     * because only those clear isLoading, the value the attacher reads.
     */
    protected abstract void onLoadFirstPageData(Listener<T> listener, boolean isLoadCache, long pageNextNo, int pageNextNum, int pageSize);

    protected abstract void onLoadNextPageData(Listener<T> listener, long pageNextNo, int pageNextNum, int pageSize);

}
