/*
 * A full view filled with a fixed translucent colour that starts hidden. show and hide only switch
 * it between VISIBLE and GONE, so while hidden it takes no space.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dim layer over the page while an input bar is open.
 */
public class InputMaskView extends View {

    public InputMaskView(Context context) {
        this(context, null);
    }

    public InputMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x66000000);
        // It starts GONE and takes no layout space until show is called.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
