/*
 * Turns taps on a span into listener calls and styles that span. The constructors store one of two
 * listener types and switch the text view to LinkMovementMethod, which routes taps on text to
 * ClickableSpan.onClick. createSpan builds spans that read this object's listener and underline
 * setting each time they fire or draw. The text view's highlight colour, transparent unless
 * setPressBgColor sets it, is what shows behind a span while it is pressed.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;

/**
 * Makes a SpecialTextUnit clickable in the given text view. The text view is switched to link
 * movement so its spans take taps; while pressed, the span gets the press colour.
 */
public class SpecialClickableUnit {
    private final TextView mTextView;
    private callara.client.android.uilibrary.utils.OnClickableSpanListener mSafeListener;
    private OnClickableSpanListener mListener;
    private boolean mShowUnderline;
    private int mPressBgColor;

    public SpecialClickableUnit(TextView textView, callara.client.android.uilibrary.utils.OnClickableSpanListener listener) {
        mTextView = textView;
        mSafeListener = listener;
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight means a pressed span shows no background until setPressBgColor
        // is called.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public SpecialClickableUnit(TextView textView, OnClickableSpanListener listener) {
        mTextView = textView;
        mListener = listener;
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public SpecialClickableUnit showUnderline() {
        mShowUnderline = true;
        return this;
    }

    public SpecialClickableUnit setPressBgColor(int pressBgColor) {
        mPressBgColor = pressBgColor;
        mTextView.setHighlightColor(pressBgColor);
        return this;
    }

    /**
     * Each span keeps the text it stands for and passes it to the listener as the clicked text.
     */
    ClickableSpan createSpan(final String text, final int textColor) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Listener order: the utils listener's OnNotFastClickableSpanListener form first,
                // then its plain form, then the simplifyspan listener; each constructor sets only
                // one of these, so exactly one path runs.
                if (mSafeListener instanceof OnNotFastClickableSpanListener) {
                    ((OnNotFastClickableSpanListener) mSafeListener).onClickNotFast(mTextView, text);
                } else if (mSafeListener != null) {
                    mSafeListener.onSafeClickNotFast(mTextView, text);
                } else if (mListener != null) {
                    mListener.onClick(mTextView, text);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // A textColor of 0 keeps the paint's current colour; super is not called here, so
                // ClickableSpan's own link colour is not applied.
                if (textColor != 0) {
                    ds.setColor(textColor);
                }
                // The flag is read on every draw, so calling showUnderline after spans exist
                // affects them on the next redraw.
                ds.setUnderlineText(mShowUnderline);
            }
        };
    }
}
