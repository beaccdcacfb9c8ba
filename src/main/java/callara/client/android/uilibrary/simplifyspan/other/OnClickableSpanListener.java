/*
 * SpecialClickableUnit calls this from its span's onClick only when its other listener type is
 * absent.
 */
package callara.client.android.uilibrary.simplifyspan.other;

import android.widget.TextView;

/**
 * Receives a click on a clickable span: the text view and the span's text.
 */
public interface OnClickableSpanListener {

    void onClick(TextView textView, String clickText);
}
