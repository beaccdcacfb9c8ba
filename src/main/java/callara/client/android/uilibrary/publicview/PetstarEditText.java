/*
 * An EditText subclass that adds no behavior. Its three constructors pass straight to EditText, so
 * it can be used wherever a plain EditText would.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's edit text.
 */
public class PetstarEditText extends EditText {

    public PetstarEditText(Context context) {
        super(context);
    }

    public PetstarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PetstarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
