/*
 * Sets the initial checked box, then gives each box a listener. The listener unchecks the rest
 * when its box is checked, and re-checks its box when unchecking would leave none checked, so
 * exactly one stays selected after a user change. These listeners replace any set earlier on the
 * same boxes.
 */
package callara.client.android.uilibrary.utils;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Makes check boxes act as one choice group: checking one unchecks the others.
 */
public class CheckBoxUtils {

    public static void makeCheckBoxGroup(final CheckBox[] checkBoxes, int checkedIndex) {
        for (int i = 0; i < checkBoxes.length; i++) {
            // An out-of-range checkedIndex, such as -1, leaves every box unchecked at the start.
            checkBoxes[i].setChecked(i == checkedIndex);
        }
        for (final CheckBox checkBox : checkBoxes) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (CheckBox other : checkBoxes) {
                            if (other != buttonView && other.isChecked()) {
                                // Unchecking fires that box's listener with isChecked false. It
                                // finds the new box checked and does nothing, so the cascade stops
                                // after one step.
                                other.setChecked(false);
                            }
                        }
                    } else {
                        // The checked box stays checked: a group always has one choice.
                        boolean anyChecked = false;
                        for (CheckBox other : checkBoxes) {
                            anyChecked |= other.isChecked();
                        }
                        if (!anyChecked) {
                            buttonView.setChecked(true);
                        }
                    }
                }
            });
        }
    }
}
