/*
 * A text view that can resize every image span in its text to one square size. The size is applied
 * in setText, so setIconSize sets the text again to resize icons already shown.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class PetstarTextView extends TextView {
    private int mIconSize;

    public PetstarTextView(Context context) {
        super(context);
    }

    public PetstarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PetstarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Size in pixels of the icons (image spans) shown inside the text; 0 keeps their own size. */
    public void setIconSize(int size) {
        mIconSize = size;
        // getText() goes back through the overridden setText, which applies the new size.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mIconSize > 0 && text instanceof Spanned) {
            ImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                Drawable drawable = span.getDrawable();
                if (drawable != null) {
                    // Square bounds, mIconSize wide and high. They are set before super.setText so
                    // the text is laid out with them.
                    drawable.setBounds(0, 0, mIconSize, mIconSize);
                }
            }
        }
        super.setText(text, type);
    }
}
