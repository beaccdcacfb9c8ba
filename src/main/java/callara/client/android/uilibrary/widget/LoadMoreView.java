/*
 * A list footer that shows a loading label with a spinning progress wheel, or hides itself
 * completely when there is nothing more to load. Construction inflates the layout, sets the
 * wheel's bar to 2 dp converted to pixels, makes the background fully transparent and the view
 * non-clickable, then shows the loading state.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class LoadMoreView extends FrameLayout {
    private TextView mLoadMoreTitle;
    private ProgressWheel mProgressWheel;

    public LoadMoreView(Context context) {
        super(context);
        init();
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.load_more_layout, this);
        mLoadMoreTitle = (TextView) findViewById(R.id.load_more_title);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        mProgressWheel.setBarWidth(ScreenUtils.dp2px(getContext(), 2.0f));
        setBackgroundColor(0x00000000);
        setClickable(false);
        loadMoreText();
    }


    public void loadMoreText(){
        mLoadMoreTitle.setText(getContext().getString(R.string.pet_text_564));
        mLoadMoreTitle.setVisibility(View.VISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
        setVisibility(VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the footer takes no layout space once loading has
     * finished.
     */
    public void noMoreText(){
        mLoadMoreTitle.setText("");
        mLoadMoreTitle.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.GONE);
        setVisibility(GONE);
    }
}
