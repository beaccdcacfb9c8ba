/*
 * Keeps one state out of content, loading, failed and no data, and sets up a single panel of
 * spinner, image, message and refresh button to match. Every visible state passes through show,
 * which sets the state, makes the view visible and resets each child. Because of that, the refresh
 * button appears only when setLoadFailVisibleWithRefReshButton turns it on after show. The content
 * state hides the whole view. The view starts in the loading state and handles clicks itself, so a
 * tap anywhere reaches the fail listener only while in the failed state.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Covers a screen's content while it loads: a spinner while loading, a message (tap to retry)
 * when loading failed, an image and a message when there is no data. When loading ends with
 * content the view hides itself.
 */
public class LoadingView extends FrameLayout {
    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOAD_FAIL = 2;
    private static final int STATE_NO_DATA = 3;

    public interface OnLoadingViewClickFailListener {
        void onClickFailView();
    }

    private final ProgressBar mProgressBar;
    private final ImageView mImageView;
    private final TextView mTextView;
    private final Button mRefreshButton;
    /**
     * Starts as content, but the constructor switches to loading at once.
     */
    private int mState = STATE_CONTENT;
    /**
     * 0 means no image, so the no-data state then shows text only.
     */
    private int mNoDataDrawable;
    private OnLoadingViewClickFailListener mOnLoadFailListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets the view take touches over the content beneath it, and it also
        // enables the click listener set below.
        setClickable(true);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mProgressBar = new ProgressBar(context);
        panel.addView(mProgressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));
        mImageView = new ImageView(context);
        panel.addView(mImageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setTextSize(14);
        mTextView.setTextColor(0xff999999);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setPadding(dp(16), dp(10), dp(16), 0);
        panel.addView(mTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mRefreshButton = new Button(context);
        mRefreshButton.setText(R.string.uilib_refresh);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(12);
        panel.addView(mRefreshButton, buttonParams);
        setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Taps in any state other than failed are ignored.
                if (mState == STATE_LOAD_FAIL && mOnLoadFailListener != null) {
                    mOnLoadFailListener.onClickFailView();
                }
            }
        });
        // Opens in the loading state with the default loading text.
        setLoading(true);
    }

    public void setOnLoadFailListener(OnLoadingViewClickFailListener listener) {
        mOnLoadFailListener = listener;
    }

    public void setRefreshButtonOnClickListener(OnNotFastClickListener listener) {
        mRefreshButton.setOnClickListener(listener);
    }

    /**
     * The small spinner style (true) or the large one.
     */
    public void setProgressLoadingStyle(boolean progressLoadingStyle) {
        // The small style uses 24 dp and the other uses 36 dp, the same size the constructor sets.
        int size = dp(progressLoadingStyle ? 24 : 36);
        mProgressBar.getLayoutParams().width = size;
        mProgressBar.getLayoutParams().height = size;
        // The layout params are changed in place, so a new layout is requested to apply them.
        mProgressBar.requestLayout();
    }

    public void setLoadingViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setNoDataDrawable(int resId) {
        mNoDataDrawable = resId;
        // Applies at once if the no-data state is already showing. Otherwise the drawable is used
        // the next time that state is shown.
        if (mState == STATE_NO_DATA) {
            showImage();
        }
    }

    /**
     * Shows the spinner (true) or hides the view, showing the content (false).
     */
    public void setLoading(boolean loading) {
        if (loading) {
            setLoading(getContext().getString(R.string.uilib_loading));
        } else {
            showContent();
        }
    }

    public void setLoading(String text) {
        show(STATE_LOADING, text);
    }

    public void setLoadFailVisible(boolean visible) {
        if (visible) {
            setLoadFailVisible(getContext().getString(R.string.uilib_load_fail));
        } else if (mState == STATE_LOAD_FAIL) {
            showContent();
        }
    }

    public void setLoadFailVisible(String text) {
        show(STATE_LOAD_FAIL, text);
    }

    /**
     * The failed state with a refresh button (see setRefreshButtonOnClickListener).
     */
    public void setLoadFailVisibleWithRefReshButton(String text) {
        show(STATE_LOAD_FAIL, text);
        // Must run after show, because show hides the button on every state change.
        mRefreshButton.setVisibility(VISIBLE);
    }

    public void setNoDataVisible(boolean visible) {
        if (visible) {
            setNoDataVisible(getContext().getString(R.string.uilib_no_data));
        } else if (mState == STATE_NO_DATA) {
            showContent();
        }
    }

    public void setNoDataVisible(String text) {
        show(STATE_NO_DATA, text);
    }

    public boolean isLoading() {
        return mState == STATE_LOADING;
    }

    public boolean isLoadFail() {
        return mState == STATE_LOAD_FAIL;
    }

    public boolean isNoData() {
        return mState == STATE_NO_DATA;
    }

    public boolean isShowContent() {
        return mState == STATE_CONTENT;
    }

    private void showContent() {
        mState = STATE_CONTENT;
        // GONE hides the whole cover, so the content beneath shows and this view takes no space.
        setVisibility(GONE);
    }

    private void show(int state, String text) {
        mState = state;
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        // The button is hidden on every state change, and only the refresh variant shows it again.
        mRefreshButton.setVisibility(GONE);
        mTextView.setText(text);
        // An empty or null text hides the message line.
        mTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        showImage();
    }

    private void showImage() {
        // The image shows only in the no-data state with a drawable set. For example,
        // setNoDataVisible without setNoDataDrawable gives text only.
        if (mState == STATE_NO_DATA && mNoDataDrawable != 0) {
            mImageView.setImageResource(mNoDataDrawable);
            mImageView.setVisibility(VISIBLE);
        } else {
            mImageView.setVisibility(GONE);
        }
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel. For 15 dp at density 1.5, 22.5 + 0.5 truncates to 23.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
