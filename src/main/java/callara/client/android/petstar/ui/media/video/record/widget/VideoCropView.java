/*
 * Turns a CropView and a horizontally scrolling RecyclerView of preview frames into crop start and
 * end times in seconds. The CropView's two handles are fractions of one frame width. One frame
 * width spans mCropFrameDuration seconds, so each time is the scroll offset in seconds plus a
 * handle fraction times that span. Handle moves and horizontal scrolls both go through onCrop,
 * which refreshes the three labels and forwards to the outer listener. When scrolling comes to
 * rest, onCropUp is forwarded. onFinishInflate must bind the children, and loadData must set the
 * span before any offset is read.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.crop.widget.CropView;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoPriViewList;

public class VideoCropView extends RelativeLayout implements CropView.OnCropListener {
    /**
     * Smallest crop span in seconds; loadData turns it into a fraction of the frame, e.g. 3/30 =
     * 0.1 for a 30 s video.
     */
    public static final int MIN_SPACE = 3;
    private CropView mCropView;
    private RecyclerView mRecyclerView;
    private VideoPriViewList mPreviewList;
    private TextView mLeftText;
    private TextView mMidText;
    private TextView mRightText;
    private int mCropFrameDuration;
    private CropView.OnCropListener mOnCropListener;
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                if (mOnCropListener != null) {
                    onCropUp();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dx != 0)
                onCrop();
        }
    };

    public VideoCropView(Context context) {
        super(context);
    }

    public VideoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float calculateDuration() {
        return getRightOffset() - getLeftOffset();
    }

    public void startCropAnim(CropView.OnCropVideoPlayListener onCropVideoPlayListener) {
        mCropView.startCropAnim(onCropVideoPlayListener, calculateDuration());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCropView = (CropView) findViewById(R.id.crop_view);
        mCropView.setOnCropListener(this);
        mRecyclerView = (RecyclerView)findViewById(R.id.content_view);
        mPreviewList = new VideoPriViewList(mRecyclerView);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mLeftText = (TextView) findViewById(R.id.left);
        mMidText = (TextView) findViewById(R.id.middle);
        mRightText = (TextView) findViewById(R.id.right);
    }

    public void setOnCropListener(CropView.OnCropListener onCropListener) {
        this.mOnCropListener = onCropListener;
    }

    public float getLeftOffset(){
        // With a 60 s frame and a scroll of half a frame, a left handle at 0.25 gives 30 + 15 = 45
        // seconds.
        return getPreviewListOffset() + mCropView.getLeftOffset() * mCropFrameDuration;
    }

    public float getRightOffset() {
        return getPreviewListOffset() + mCropView.getRightOffset() * mCropFrameDuration;
    }

    private long getPreviewListOffset() {
        // Converts scrolled pixels to seconds: 540 px with a 60 s span and a 1080 px frame width
        // gives 30.
        return mPreviewList.getScrollOffset() * mCropFrameDuration / mCropView.getCropFrameWidth();
    }

    public void loadData(String videoPath, int duration) {
        // Milliseconds to whole seconds, truncated: 45800 becomes 45.
        int mVideoDuration = duration / 1000 ;
        // A frame never spans more than 60 s; for a 90 s video the rest is reached by scrolling
        // the preview list.
        mCropFrameDuration = Math.min(60,mVideoDuration);
        mCropView.setMinSpacePercent((float) MIN_SPACE /mCropFrameDuration );
        mLeftText.setText(PetTimeUtils.getVideoTimeString(0));
        mMidText.setText(Math.min(60,mVideoDuration) + "s");
        mRightText.setText(PetTimeUtils.getVideoTimeString(Math.min(60,mVideoDuration) * 1000));
        // The hosting context must be a BaseActivity or this cast throws.
        BaseActivity activity = (BaseActivity) getContext();
        mPreviewList.loadData(activity, videoPath, mVideoDuration);
    }

    public void pauseAnim(){
        mCropView.pauseAnim();
    }

    public void stopAnim() {
        mCropView.stopAnim();
    }

    public void release() {
        if (mRecyclerView != null)
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        if (mPreviewList != null)
            mPreviewList.release();
    }

    @Override
    public void onCrop() {
        float left = getLeftOffset();
        float right = getRightOffset();
        // The span label is rounded to whole seconds, e.g. 12.6 shows as 13s, while the end labels
        // are formatted from milliseconds.
        String midString = String.valueOf(Math.round(right - left)) + "s";
        mLeftText.setText(PetTimeUtils.getVideoTimeString((long) (left * 1000)));
        mMidText.setText(midString);
        mRightText.setText(PetTimeUtils.getVideoTimeString((long) (right * 1000)));
        mOnCropListener.onCrop();
    }

    @Override
    public void onCropUp() {
        mOnCropListener.onCropUp();
    }
}
