/*
 * Hosts the sticker views over a video, building each from a sticker model and keeping their
 * animation in step with playback. addSticker decodes each sticker's frames from files into a
 * cache keyed by sticker name, then creates a full-screen or a regular sticker view. setProgress
 * forwards the video time to every child. While the video is paused, a self-rescheduling handler
 * ticks visible stickers every 50 ms. recycle frees every cached frame and stops the ticking, so
 * it belongs at the end of the layout's use.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 视频贴纸管理器
 */
public class VideoStickerLayout extends RelativeLayout {

    /**
     * Serves as both the tick delay in milliseconds and the time each tick adds to a sticker's
     * frame clock.
     */
    public final static int STICKER_STEP = 50;
    private BaseStickerView.OnStickerListener mOnStickerListener;
    private Bitmap mZoomBitmap;
    private Bitmap mDeleteBitmap;
    private Bitmap mFlipBitmap;
    private Bitmap mInputBitmap;
    /**
     * Keyed by sticker name, so two stickers with the same name share one frame array, and
     * recycling it affects both.
     */
    private HashMap<String, Bitmap[]> mBitmapCache;

    private PreviewHandler mPreviewHandler;

    public VideoStickerLayout(Context context) {
        super(context);
        init();
    }

    public VideoStickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoStickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBitmapCache = new HashMap<>();
        mPreviewHandler = new PreviewHandler(this);
    }

    private void initControllerButtonBitmap() {
        // Each control icon is decoded once and decoded again only if it has been recycled.
        if (mZoomBitmap == null || mZoomBitmap.isRecycled()) {
            mZoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_zoom);
        }
        if (mDeleteBitmap == null || mDeleteBitmap.isRecycled()) {
            mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_close);
        }
        if (mFlipBitmap == null || mFlipBitmap.isRecycled()) {
            mFlipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_flip);
        }
        if (mInputBitmap == null || mInputBitmap.isRecycled()) {
            mInputBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_input);
        }
    }

    public void addSticker(StickerModel model) throws ClientException {
        // An incomplete model is ignored silently rather than reported.
        if (model == null || model.stickerBean == null || model.stickerBean.frames == null) {
            return;
        }
        initControllerButtonBitmap();
        if (model.stickerBean.isFullScreen()) {
            VideoStickerFullView fullView = new VideoStickerFullView(getContext());
            fullView.initControllerButton(mDeleteBitmap);
            // Frames are decoded here, before addView, so a failed decode throws ClientException
            // and the new view is never added.
            fullView.setWaterMark(getStickerBitmap(model), model);
            addView(fullView);
            // The listener is attached to each view as it is created, so setOnStickerListener must
            // be called before addSticker to reach that view.
            fullView.setOnStickerListener(mOnStickerListener);
        } else {
            VideoStickerView stickerGroupView = new VideoStickerView(getContext());
            stickerGroupView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap, mInputBitmap);
            stickerGroupView.setWaterMark(getStickerBitmap(model), model);
            addView(stickerGroupView);
            stickerGroupView.setOnStickerListener(mOnStickerListener);
        }
    }

    public void choiceSticker(StickerModel model) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to BaseStickerView, so only sticker views may be added to this
            // layout.
            BaseStickerView child = (BaseStickerView) getChildAt(i);
            // Stickers are matched by model equality; the matching view gets focus, which makes it
            // draw its controls, and all others lose it.
            if (child.getStickerModel().equals(model)) {
                child.setFocusable(true);
                child.requestFocus();
            } else {
                child.setFocusable(false);
            }
            child.postInvalidate();
        }
        // Selecting a sticker starts the paused-state ticking; if it is already running, nothing
        // changes.
        mPreviewHandler.startPreview();
    }

    public void removeSticker(StickerModel model) {
        for (int i = 0; i < getChildCount(); i++) {
            BaseStickerView child = (BaseStickerView) getChildAt(i);
            if (child.getStickerModel().equals(model)) {
                removeView(child);
            }
        }
    }

    private Bitmap[] getStickerBitmap(StickerModel model) throws ClientException {
        Bitmap[] bitmaps = null;
        if (model.stickerBean != null && model.stickerBean.frames != null) {
            bitmaps = mBitmapCache.get(model.stickerBean.name);
            if (bitmaps == null) {
                bitmaps = new Bitmap[model.stickerBean.frames.length];
                for (int i = 0; i < model.stickerBean.frames.length; i++) {
                    Bitmap bitmap = BitmapFactory.decodeFile(model.stickerBean.getFramePath(i));
                    if (bitmap == null) {
                        // Throws before the cache is updated, so a partial frame array is never
                        // stored, and the next attempt decodes again.
                        throw new ClientException("贴图读取失败，对应的图片文件不存在！");
                    }
                    bitmaps[i] = bitmap;
                }
                mBitmapCache.put(model.stickerBean.name, bitmaps);
            }
        }
        return bitmaps;
    }

    public void setProgress(int time, boolean isPlaying, boolean isComplete) {
        // Ticking runs only while paused and not finished; during playback, frames come from the
        // video time instead.
        if (isPlaying || isComplete) {
            mPreviewHandler.stopPreview();
        } else {
            mPreviewHandler.startPreview();
        }
        for (int i = 0; i < getChildCount(); i++) {
            BaseStickerView child = (BaseStickerView) getChildAt(i);
            // A completed video goes through preview, like a paused one, so the listener is not
            // notified.
            if (isPlaying) {
                child.play(time);
            } else {
                child.preview(time);
            }
        }
    }

    public void recycle() {
        for (String key : mBitmapCache.keySet()) {
            Bitmap[] bitmaps = mBitmapCache.get(key);
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        // Removing the pending tick message ends the handler's self-rescheduling loop.
        mPreviewHandler.removeMessages(0);
        mBitmapCache.clear();
    }

    private void onPreviewUpdate() {
        for (int i = 0; i < getChildCount(); i++) {
            BaseStickerView child = (BaseStickerView) getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                // Hidden stickers are skipped, so their frame clocks stay still while they are
                // outside their time window.
                child.nextFrame(STICKER_STEP);
            }
        }
    }

    public void setOnStickerListener(BaseStickerView.OnStickerListener listener) {
        mOnStickerListener = listener;
    }

    /**
     * Holds the layout weakly, so a pending message does not keep a detached layout alive; once
     * the layout is collected, the loop stops rescheduling.
     */
    public static class PreviewHandler extends Handler {

        WeakReference<VideoStickerLayout> layoutWeakReference;

        PreviewHandler(VideoStickerLayout layout) {
            layoutWeakReference = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoStickerLayout layout = layoutWeakReference.get();
            if (layout != null) {
                layout.onPreviewUpdate();
                // Each handled message queues the next, so ticking continues until stopPreview or
                // recycle removes it.
                sendEmptyMessageDelayed(0, STICKER_STEP);
            }
        }

        void startPreview() {
            // The check prevents a second message chain, which would double the tick rate.
            if (!hasMessages(0)) {
                sendEmptyMessageDelayed(0, STICKER_STEP);
            }
        }

        public void stopPreview() {
            removeMessages(0);
        }
    }
}
