/*
 * Applies the platform horizontal style through the default-style attribute and fixes the maximum
 * at 100, so progress values read as a percentage.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A small horizontal progress bar (0-100), e.g. for an upload under a chat message.
 */
public class SmallPetstarProgressBar extends ProgressBar {

    public SmallPetstarProgressBar(Context context) {
        this(context, null);
    }

    public SmallPetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
