/*
 * Clips every draw of the image to a rounded rectangle the size of the view. The path is rebuilt
 * each frame, so size changes need no extra handling.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view clipped to rounded corners.
 */
public class RoundCornerImageView extends ImageView {
    private final Path mClip = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six dp in pixels, for example 18 px at density 3.
        mRadius = 6 * context.getResources().getDisplayMetrics().density;
    }

    /** Shows a plain colour in place of an image. */
    public void setImageColor(int color) {
        setImageDrawable(new ColorDrawable(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path and rect are reused fields, reset here rather than allocated on every draw.
        mRect.set(0, 0, getWidth(), getHeight());
        mClip.reset();
        mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after the image.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
