/*
 * Shows the size-class names from a string array resource as one picker column, and reports the
 * pick as a 1-based class number with its name. A class number maps to index number - 1, and 0 is
 * kept to mean that nothing was chosen.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.view.View;

import java.util.Arrays;

import callara.client.android.petstar.R;

/**
 * Picks a dog's size class by weight; the listener gets the class number (the first class is 1,
 * 0 stays "not chosen") and its name.
 */
public class ChoicePetWeightWindow extends PickerWindow {

    public interface OnChoiceWeightListener {
        void onChoice(ChoicePetWeightWindow choicePetWeightWindow, int weight, String weightName);
    }

    private OnChoiceWeightListener mListener;
    private String[] mNames;

    public ChoicePetWeightWindow(Context context) {
        super(context);
        // The names are read once here, and their order fixes the class numbers: the first name is
        // class 1.
        mNames = context.getResources().getStringArray(R.array.uilib_pet_weight_classes);
    }

    public void setOnChoiceWeightListener(OnChoiceWeightListener listener) {
        mListener = listener;
    }

    /** weight: the class number chosen before, or 0 for none (then the first class is shown). */
    public void show(View anchor, int weight) {
        // Math.max keeps a weight of 0 or below at index 0 instead of -1, so a window with no
        // previous choice opens on the first class.
        showPicker(anchor, Arrays.asList(mNames), Math.max(weight - 1, 0));
    }

    @Override
    protected boolean onDone(int[] items) {
        // The bound check skips the listener when the index is beyond the name array.
        if (mListener != null && items[0] < mNames.length) {
            mListener.onChoice(this, items[0] + 1, mNames[items[0]]);
        }
        return true;
    }
}
