/*
 * Wraps a bitmap as an image span laid over the single placeholder character the unit puts in the
 * text. The constructors fix the bitmap and its drawn size, setGravity picks the vertical
 * alignment, and applyTo attaches the span to the range it is given.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * An image in the text, drawn at width x height. Gravity: 0 bottom, 1 baseline, 2 centre of the
 * line.
 */
public class SpecialImageUnit extends BaseSpecialUnit {
    private final Context mContext;
    private final Bitmap mBitmap;
    private final int mWidth;
    private final int mHeight;
    private int mGravity = ImageSpan.ALIGN_BOTTOM;

    /**
     * The image at its own size.
     */
    public SpecialImageUnit(Context context, Bitmap bitmap) {
        // A null bitmap gets a 0 x 0 size here so the constructor does not throw; applyTo then
        // adds no span at all.
        this(context, bitmap, bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
    }

    public SpecialImageUnit(Context context, Bitmap bitmap, int width, int height) {
        // The image stands on one placeholder character.
        super("\uFFFC");
        mContext = context;
        mBitmap = bitmap;
        mWidth = width;
        mHeight = height;
    }

    public SpecialImageUnit setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    @Override
    public void applyTo(SpannableStringBuilder builder, int start, int end) {
        if (mBitmap == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), mBitmap);
        // The bounds set the drawn size, so a width and height given to the four-argument
        // constructor scale the bitmap rather than crop it.
        drawable.setBounds(0, 0, mWidth, mHeight);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the range from being
        // covered by the image span.
        builder.setSpan(new ImageSpan(drawable, mGravity), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
