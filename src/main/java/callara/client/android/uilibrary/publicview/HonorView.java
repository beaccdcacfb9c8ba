/*
 * Centred text view that shows a like count as its plain decimal number.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A pet's honour: how many likes it has won.
 */
public class HonorView extends TextView {

    public HonorView(Context context) {
        this(context, null);
    }

    public HonorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setHonor(long likeNum) {
        // The full number is printed with no grouping or abbreviation, so 12000 stays 12000.
        setText(String.valueOf(likeNum));
    }
}
