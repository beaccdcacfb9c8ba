/*
 * A Switch that remembers its checked-change listener so a caller can change the checked state
 * silently. The listener is detached, the state is set, and the same listener is attached again.
 */
package callara.client.android.uilibrary.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch. setChecked(checked, false) changes it without telling the listener.
 */
public class SwitchButton extends Switch {
    /**
     * Holds the listener last passed to setOnCheckedChangeListener, so a silent change can put it
     * back after detaching it. It stays null until one is set.
     */
    private CompoundButton.OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
            return;
        }
        // Detaching first means the listener never hears this change. Reattaching mListener
        // afterwards restores whatever the caller last set.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }
}
