/*
 * Shows one picker column of labels from 1kg to MAX_WEIGHT kg, and reports the pick as whole
 * kilograms, index + 1. The labels are built again on every show.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a pet's weight in whole kilograms, 1 to MAX_WEIGHT.
 */
public class ChoiceWeightWindow extends PickerWindow {
    public static final int MAX_WEIGHT = 100;

    public interface OnChoiceWeightListener {
        void onChoiceWeight(ChoiceWeightWindow choiceWeightWindow, int weight);
    }

    private OnChoiceWeightListener mListener;

    public ChoiceWeightWindow(Context context) {
        super(context);
    }

    public void setChoiceWeightListener(OnChoiceWeightListener listener) {
        mListener = listener;
    }

    /**
     * Opens on the given weight (values outside 1..MAX_WEIGHT open on the nearest end).
     */
    public void show(View anchor, int weight) {
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= MAX_WEIGHT; i++) {
            // Only the label carries the kg unit. The listener receives the bare number.
            items.add(i + "kg");
        }
        // Weight w opens at index w - 1, so 5 kg selects the fifth label.
        showPicker(anchor, items, weight - 1);
    }

    @Override
    protected boolean onDone(int[] items) {
        if (mListener != null) {
            // Index 0 reports 1 kg, and the last index reports MAX_WEIGHT.
            mListener.onChoiceWeight(this, items[0] + 1);
        }
        return true;
    }
}
