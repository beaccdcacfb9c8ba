/*
 * Hosts a thumbnail strip for scrubbing through a video and an overlay view for sticker handles,
 * both inflated from one layout, and turns scrolling of the strip into seek callbacks. Each touch
 * goes first to the handle view and reaches the strip only if that view does not consume it. The
 * seek listener must be set before any scroll, because the scroll callbacks call it without a null
 * check.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;

public class VideoThumbLayout extends RelativeLayout {

    private VideoThumbRecyclerView mRecyclerView;
    private OnVideoSeekListener mListener;

    public VideoThumbLayout(Context context) {
        super(context);
        init();
    }

    public VideoThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoThumbLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Always returns true, so this layout claims every touch stream whichever child handled
        // it.
        if(!findViewById(R.id.sticker_handle_layout).dispatchTouchEvent(ev)){
            mRecyclerView.dispatchTouchEvent(ev);
        }
        return true;
    }

    public void setProgress(int progressTime){
        mRecyclerView.scrollOffsetWithTime(progressTime);
    }

    public void initData(String path, int duration){
        mRecyclerView.loadThumb(path, duration);
    }

    private void init(){
        inflate(getContext(), R.layout.video_thumb_layout, this);
        mRecyclerView = (VideoThumbRecyclerView) findViewById(R.id.thumb_list);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a scroll settles, the final time is reported with true; onScrolled reports
                // intermediate times with false, and only while the strip is still moving.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    mListener.onVideoSeek(VideoThumbLayout.this, mRecyclerView.getScrollOffsetWithTime(), true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE){
                    mListener.onVideoSeek(VideoThumbLayout.this, mRecyclerView.getScrollOffsetWithTime(), false);
                }
            }
        });
    }

    public void setOnVideoSeekListener(OnVideoSeekListener listener){
        mListener = listener;
    }
}
