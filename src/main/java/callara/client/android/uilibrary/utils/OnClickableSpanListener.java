/*
 * Callback type for span clicks. Subclasses receive the clicked text view and the span's text.
 */
package callara.client.android.uilibrary.utils;

import android.widget.TextView;

/**
 * Receives a click on a clickable span: the text view and the span's text.
 */
public abstract class OnClickableSpanListener {

    public abstract void onSafeClickNotFast(TextView textView, String clickString);
}
