/*
 * Shows up to three side-by-side NumberPicker wheels whose contents cascade. The first column
 * takes a flat list, the second shows the sub-list at the first column's current index, and the
 * third shows the sub-sub-list at the first two indices. setPicker and setSelectOptions fill the
 * columns strictly left to right, because fillSecond and fillThird read the values already set in
 * the earlier columns. A column with no list is hidden. A scroll in one column refills only the
 * columns to its right and resets them to index 0.
 */
package callara.client.android.uilibrary.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Up to three linked wheel columns of text: the second column lists the entries under the first
 * column's choice, the third those under the first two.
 */
public class CharacterPickerView extends LinearLayout {
    /**
     * Created once in the constructor and never replaced; index i is column i, left to right.
     */
    private final NumberPicker[] mColumns = new NumberPicker[3];
    private List<String> mFirst;
    private List<? extends List<String>> mSecond;
    private List<? extends List<? extends List<String>>> mThird;

    public CharacterPickerView(Context context) {
        this(context, null);
    }

    public CharacterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mColumns.length; i++) {
            final int column = i;
            NumberPicker picker = new NumberPicker(context);
            // Blocking descendant focus keeps the wheel's inner text field from taking focus, so
            // entries can be scrolled but not typed.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Without wrapping, the wheel stops at its first and last entry, which keeps indices
            // within 0 to size-1.
            picker.setWrapSelectorWheel(false);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // A new choice in a column refills the columns after it.
                    if (column == 0) {
                        fillSecond(0);
                        fillThird(0);
                    } else if (column == 1) {
                        fillThird(0);
                    }
                }
            });
            // Every column starts hidden and only becomes visible once fill gets a non-null list
            // for it.
            picker.setVisibility(GONE);
            // Zero width with weight 1 makes the visible columns share the width equally, while
            // hidden (GONE) columns take no space.
            addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mColumns[i] = picker;
        }
    }

    public void setPicker(List<String> items) {
        setPicker(items, null, null);
    }

    public void setPicker(List<String> first, List<? extends List<String>> second, List<? extends List<? extends List<String>>> third) {
        mFirst = first;
        mSecond = second;
        mThird = third;
        fill(mColumns[0], first, 0);
        // Order matters: fillSecond reads column 0's value, which was just set, and fillThird then
        // reads column 1's value after fillSecond has set it.
        fillSecond(0);
        fillThird(0);
    }

    public void setSelectOptions(int first) {
        setSelectOptions(first, 0, 0);
    }

    /**
     * Out-of-range indices are clamped, not rejected: first = 10 with four first-column entries
     * selects index 3.
     */
    public void setSelectOptions(int first, int second, int third) {
        setValue(mColumns[0], first);
        fillSecond(second);
        fillThird(third);
    }

    /**
     * The chosen index of each column (0 for a column not in use).
     */
    public int[] getCurrentItems() {
        int[] items = new int[3];
        for (int i = 0; i < mColumns.length; i++) {
            // Hidden columns report 0 rather than whatever value they last held, so callers must
            // know from their own data whether a column is in use.
            items[i] = mColumns[i].getVisibility() == VISIBLE ? mColumns[i].getValue() : 0;
        }
        return items;
    }

    private void fillSecond(int selected) {
        List<String> items = null;
        int first = mColumns[0].getValue();
        if (mSecond != null && first < mSecond.size()) {
            items = mSecond.get(first);
        }
        fill(mColumns[1], mSecond == null ? null : items, selected);
    }

    private void fillThird(int selected) {
        List<String> items = null;
        int first = mColumns[0].getValue();
        int second = mColumns[1].getValue();
        // Both indices are bounds-checked before reading, so a missing sub-list hides the third
        // column instead of throwing.
        if (mThird != null && first < mThird.size() && second < mThird.get(first).size()) {
            items = mThird.get(first).get(second);
        }
        fill(mColumns[2], mThird == null ? null : items, selected);
    }

    private static void fill(NumberPicker picker, List<String> items, int selected) {
        if (items == null) {
            picker.setVisibility(GONE);
            return;
        }
        picker.setVisibility(VISIBLE);
        // The old labels go first, so a shorter list never outruns them.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty list still shows one blank entry at index 0, so the column stays visible and
        // keeps its width.
        if (items.isEmpty()) {
            picker.setMaxValue(0);
            picker.setDisplayedValues(new String[]{""});
        } else {
            picker.setMaxValue(items.size() - 1);
            picker.setDisplayedValues(items.toArray(new String[items.size()]));
        }
        // The requested index is clamped to the new range, so a stale selection from a longer list
        // cannot go past the end.
        setValue(picker, selected);
    }

    private static void setValue(NumberPicker picker, int value) {
        // Clamps into [min, max]: value 7 on a 0..4 wheel gives 4, and -2 gives 0.
        picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), value)));
    }
}
