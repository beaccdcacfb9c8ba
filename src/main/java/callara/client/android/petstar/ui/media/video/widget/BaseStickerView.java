/*
 * Abstract base for sticker views shown over the video. It holds the OnStickerListener that
 * subclasses call, and declares the steps they must supply: loading watermark frames, playing,
 * stepping or jumping frames, and previewing at a video time.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;

public abstract class BaseStickerView extends View {
    protected OnStickerListener mOnStickerListener;

    public BaseStickerView(Context context) {
        super(context);
    }

    public BaseStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnStickerListener(OnStickerListener onStickerListener) {
        this.mOnStickerListener = onStickerListener;
    }

    public abstract void setWaterMark(Bitmap[] bitmap, StickerModel stickerModel);

    abstract void play(final int type);

    abstract void nextFrame();

    abstract void nextFrame(int currentFrame);

    public abstract StickerModel getStickerModel();

    abstract void preview(int videoCurrent);

    /**
     * Callbacks a subclass raises when its sticker is touched or deleted, or when its shown frame
     * changes.
     */
    public interface OnStickerListener {
        void onTouch(StickerModel stickerModel);

        void onDelete(StickerModel stickerModel);

        void onStickerFrameUpdate(StickerModel stickerModel, int frame);
    }
}
