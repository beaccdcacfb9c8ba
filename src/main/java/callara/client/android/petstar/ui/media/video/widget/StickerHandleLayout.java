/*
 * Stacks one full-size StickerHandleView per sticker and keeps them in step with playback time,
 * selection and touch. All children share one decoded button bitmap. The last time and duration
 * passed to setProgress are also handed to stickers added later. release recycles that shared
 * bitmap, so it belongs after the children stop drawing.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;

public class StickerHandleLayout extends RelativeLayout {
    private Bitmap mButtonBitmap;
    private int mDuration;
    private int mCurrentTime;
    private StickerHandleView.OnStickerHandleListener mListener;

    public StickerHandleLayout(Context context) {
        super(context);
        init();
    }

    public StickerHandleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerHandleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_drag_button);
    }

    /**
     * Besides pushing the new time to every child, this clears any selection.
     */
    public void setProgress(int currentTime, int duration) {
        mCurrentTime = currentTime;
        mDuration = duration;
        for (int i = 0; i < getChildCount(); i++) {
            StickerHandleView child = (StickerHandleView) getChildAt(i);
            child.setProgress(currentTime, mDuration);
            child.unSelect();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children are tried from the topmost down, and the first to consume the event ends the
        // search, so only one sticker handles a touch; the layout's own handling runs only when
        // none does.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).dispatchTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addSticker(StickerModel stickerModel) {
        StickerHandleView stickerHandleView = new StickerHandleView(getContext(), stickerModel, mButtonBitmap);
        stickerHandleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(stickerHandleView);
        // Before any setProgress call both values are still 0.
        stickerHandleView.setProgress(mCurrentTime, mDuration);
        // The listener is copied at add time, so setting a new one later leaves existing children
        // on the old one.
        stickerHandleView.setOnStickerHandleListener(mListener);
    }

    public void release() {
        mButtonBitmap.recycle();
        mButtonBitmap = null;
    }

    /**
     * The matching sticker is selected and raised to the top so it gets touches first; the others
     * are unselected.
     */
    public void choiceSticker(StickerModel model) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            StickerHandleView child = (StickerHandleView) getChildAt(i);
            if (child.getStickerModel().equals(model)) {
                bringChildToFront(child);
                child.select();
            } else {
                child.unSelect();
            }
        }
    }

    public void removeSticker(StickerModel model) {
        for (int i = 0; i < getChildCount(); i++) {
            StickerHandleView child = (StickerHandleView) getChildAt(i);
            if (child.getStickerModel().equals(model)) {
                removeView(child);
            }
        }
    }

    public void setOnStickerHandleListener(StickerHandleView.OnStickerHandleListener listener) {
        this.mListener = listener;
    }
}
