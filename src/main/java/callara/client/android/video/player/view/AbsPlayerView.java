/*
 * Subclasses supply a layout, look up their views, and name the container holding the
 * YCTextureView; this class sizes and turns that texture view to match the video. setVideoRotation
 * stores the degrees that scaleVideoSize uses to swap width and height, so set the rotation before
 * scaling. The texture view is looked up again on each call, so it may be added after
 * construction.
 */
package callara.client.android.video.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the player views: inflates getLayout(), lets initView() look its views up, and fits
 * the video's texture view (the YCTextureView in getSurfaceContainer()) to the video's size and
 * rotation.
 */
public abstract class AbsPlayerView extends FrameLayout {
    /**
     * Degrees from the last setVideoRotation call; 0 until then.
     */
    private int mVideoRotation;

    public AbsPlayerView(Context context) {
        super(context);
        init(context);
    }

    public AbsPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so the layout is attached before initView looks up views. This
     * runs inside the base constructor, before a subclass's own field initializers, so a field set
     * in initView that is also initialized at its declaration gets overwritten.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        initView();
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract ViewGroup getSurfaceContainer();

    /**
     * Fits the video whole into the view, centred.
     */
    protected void scaleVideoSize(int videoWidth, int videoHeight) {
        scaleVideoSize(videoWidth, videoHeight, YCTextureView.ScalableType.FIT_CENTER);
    }

    protected void scaleVideoSize(int videoWidth, int videoHeight, YCTextureView.ScalableType type) {
        YCTextureView textureView = findTextureView();
        // Nothing happens when the texture view is missing or the video size is still unknown.
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float viewWidth = textureView.getWidth();
        float viewHeight = textureView.getHeight();
        // A view that is not laid out yet has zero size, so no transform is set until a later
        // call.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // At 90 or 270 degrees the picture lies on its side, so the fit uses the swapped size.
        boolean sideways = mVideoRotation % 180 != 0;
        float contentWidth = sideways ? videoHeight : videoWidth;
        float contentHeight = sideways ? videoWidth : videoHeight;
        // The texture stretches the video to the view; this matrix takes the stretch back out.
        float scaleX = 1f;
        float scaleY = 1f;
        if (type != YCTextureView.ScalableType.FIT_XY) {
            // For example, take a 1920x1080 video in a 1080x1920 view with no rotation. FIT_CENTER
            // takes min(0.5625, 1.78) = 0.5625, giving scaleX 1 and scaleY 0.316, a 1080x608
            // picture. CENTER_CROP takes 1.78, giving scaleX 3.16 and scaleY 1, a 3413x1920
            // picture that the view crops.
            float fit = type == YCTextureView.ScalableType.CENTER_CROP
                    ? Math.max(viewWidth / contentWidth, viewHeight / contentHeight)
                    : Math.min(viewWidth / contentWidth, viewHeight / contentHeight);
            scaleX = videoWidth * fit / viewWidth;
            scaleY = videoHeight * fit / viewHeight;
        }
        Matrix matrix = new Matrix();
        // Scaling about the centre keeps the picture centred.
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
        textureView.invalidate();
    }

    /**
     * Turns the video by degrees (the rotation the player reports).
     */
    protected void setVideoRotation(int degrees) {
        // Stored first so that the next scaleVideoSize swaps width and height.
        mVideoRotation = degrees;
        YCTextureView textureView = findTextureView();
        if (textureView != null) {
            textureView.setRotation(degrees);
        }
    }

    /**
     * Looks only at direct children of the container and takes the first YCTextureView.
     */
    private YCTextureView findTextureView() {
        ViewGroup container = getSurfaceContainer();
        if (container == null) {
            return null;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof YCTextureView) {
                return (YCTextureView) child;
            }
        }
        return null;
    }
}
