/*
 * A small centred badge: white 10 sp text with 4 dp side padding on a rounded, filled background
 * built in the constructor. setLevel writes the number after the "Lv." prefix.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A user's level as a small badge, "Lv.3".
 */
public class LevelView extends TextView {

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(10);
        setTextColor(0xffffffff);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // 6 dp corners, scaled by screen density like the padding below.
        background.setCornerRadius(6 * density);
        background.setColor(0xffffa726);
        setBackgroundDrawable(background);
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
    }

    public void setLevel(int level) {
        // Any int is shown as it is, so 0 gives "Lv.0" and -1 gives "Lv.-1".
        setText("Lv." + level);
    }
}
