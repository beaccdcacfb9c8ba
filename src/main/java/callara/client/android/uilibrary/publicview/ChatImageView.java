/*
 * Draws the Fresco-loaded image and then, when a chatBubbleMask nine-patch is set, paints that
 * nine-patch over it with DST_IN so only the pixels under the mask's opaque areas stay visible.
 * initAttr reads the mask once from the styled attributes in every constructor, and onDraw applies
 * it on each frame.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class ChatImageView extends FrescoImageView {

    /**
     * Null when no chatBubbleMask attribute is given; onDraw then behaves exactly like the parent
     * view.
     */
    private NinePatchDrawable mNinePatchDrawable;
    private PorterDuffXfermode mPorterDuffXfermode;

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs, 0, 0);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs, defStyle, 0);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatImageView, defStyleAttr, defStyleRes);
        // A chatBubbleMask drawable that is not a nine-patch makes this cast throw.
        mNinePatchDrawable = (NinePatchDrawable) ta.getDrawable(R.styleable.ChatImageView_chatBubbleMask);
        ta.recycle();

        if (mNinePatchDrawable != null) {
            // the nine-patch masks the image, so draw into an offscreen layer
            mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            // The xfermode is created only together with the mask, so onDraw can read it whenever
            // the mask is non-null.
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image must be drawn first: DST_IN keeps the existing destination pixels, scaled by
        // the source alpha, so drawing the mask before the image would leave nothing to clip.
        super.onDraw(canvas);
        if (mNinePatchDrawable != null) {
            // Bounds are reset on every draw so the nine-patch stretches to the current measured
            // size, for example 300x200 after a relayout.
            mNinePatchDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            Paint paint = mNinePatchDrawable.getPaint();
            paint.setXfermode(mPorterDuffXfermode);
            mNinePatchDrawable.draw(canvas);
        }
    }
}
