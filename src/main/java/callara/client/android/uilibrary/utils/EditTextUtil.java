/*
 * Measures and trims text in width units and enforces such a limit on an EditText. autoLimitLength
 * appends a LimitFilter that cuts each edit down to the room left. With a listener it also adds a
 * LimitWatcher that reports the free units after every change. The filter keeps a reference to its
 * watcher, so clearLimitLengthListener can remove both together. calculateLength and limitString
 * share unitOf, so counting and cutting always agree.
 */
package callara.client.android.uilibrary.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Length limits counted in half-width units: with doubleWidth set, a character outside ASCII
 * counts 2 and an ASCII character 1; without it every character counts 1.
 */
public class EditTextUtil {

    public interface OnLimitLengthListener {
        /**
         * Called after each change with the limit and the units still free.
         */
        void limit(long limitCount, long remainCount);
    }

    /**
     * Length of the text in units; null counts 0.
     */
    public static int calculateLength(String text, boolean doubleWidth) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // With doubleWidth, "ab" followed by two non-ASCII characters counts 1 + 1 + 2 + 2 =
            // 6.
            length += unitOf(text.charAt(i), doubleWidth);
        }
        return length;
    }

    /**
     * The longest head of the text that fits in maxLength units.
     */
    public static String limitString(String text, int maxLength, boolean doubleWidth) {
        if (text == null) {
            return null;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += unitOf(text.charAt(i), doubleWidth);
            if (length > maxLength) {
                // If the cut falls on the low half of a surrogate pair, the high half is dropped
                // too, so no lone half ends the result.
                if (i > 0 && Character.isLowSurrogate(text.charAt(i)) && Character.isHighSurrogate(text.charAt(i - 1))) {
                    i--;
                }
                // Character i is the one that overflowed, so it and everything after it are left
                // out. "abcdef" with maxLength 3 and no doubleWidth gives "abc", and a maxLength
                // of 0 or less gives "".
                return text.substring(0, i);
            }
        }
        return text;
    }

    public static void autoLimitLength(EditText editText, int maxLength) {
        // The shorter overloads default to doubleWidth true and no listener.
        autoLimitLength(editText, maxLength, true, null);
    }

    public static void autoLimitLength(EditText editText, int maxLength, boolean doubleWidth) {
        autoLimitLength(editText, maxLength, doubleWidth, null);
    }

    public static void autoLimitLength(EditText editText, int maxLength, OnLimitLengthListener listener) {
        autoLimitLength(editText, maxLength, true, listener);
    }

    /**
     * Input past the limit is refused; the listener hears the free units now and after each change.
     */
    public static void autoLimitLength(final EditText editText, final int maxLength, final boolean doubleWidth,
                                       final OnLimitLengthListener listener) {
        LimitFilter filter = new LimitFilter(maxLength, doubleWidth);
        InputFilter[] old = editText.getFilters();
        // Appending keeps filters already on the view working alongside this one.
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
        if (listener != null) {
            LimitWatcher watcher = new LimitWatcher(maxLength, doubleWidth, listener);
            editText.addTextChangedListener(watcher);
            filter.watcher = watcher;
            // Reports the free units once right away, so the listener sees the state of text
            // already in the view.
            listener.limit(maxLength, maxLength - calculateLength(editText.getText().toString(), doubleWidth));
        }
    }

    /**
     * Removes the limits (and their listeners) that autoLimitLength put on the view.
     */
    public static void clearLimitLengthListener(EditText editText) {
        List<InputFilter> kept = new ArrayList<>();
        for (InputFilter filter : editText.getFilters()) {
            // Every LimitFilter is dropped, including ones added without a listener. Other filters
            // are kept in their order.
            if (filter instanceof LimitFilter) {
                if (((LimitFilter) filter).watcher != null) {
                    editText.removeTextChangedListener(((LimitFilter) filter).watcher);
                }
            } else {
                kept.add(filter);
            }
        }
        editText.setFilters(kept.toArray(new InputFilter[kept.size()]));
    }

    private static int unitOf(char c, boolean doubleWidth) {
        // Only chars 0 to 127 count 1. Any other char, including each half of a surrogate pair,
        // counts 2, so a character made of a pair counts 4.
        return doubleWidth && c > 127 ? 2 : 1;
    }

    private static class LimitFilter implements InputFilter {
        private final int maxLength;
        private final boolean doubleWidth;
        LimitWatcher watcher;

        LimitFilter(int maxLength, boolean doubleWidth) {
            this.maxLength = maxLength;
            this.doubleWidth = doubleWidth;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The text as it would be with the replaced range removed. Its length is what the edit
            // cannot reclaim.
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
            // With maxLength 10 and doubleWidth, dest "abcd" with nothing replaced leaves room 6.
            // An input of four non-ASCII characters needs 8, so limitString keeps the first three
            // (6 units).
            int room = maxLength - calculateLength(kept, doubleWidth);
            String input = source.subSequence(start, end).toString();
            if (calculateLength(input, doubleWidth) <= room) {
                // Everything fits: keep the input as it is.
                return null;
            }
            if (room <= 0) {
                // Returning an empty string refuses the whole input when no room is left.
                return "";
            }
            return limitString(input, room, doubleWidth);
        }
    }

    private static class LimitWatcher implements TextWatcher {
        private final int maxLength;
        private final boolean doubleWidth;
        private final OnLimitLengthListener listener;

        LimitWatcher(int maxLength, boolean doubleWidth, OnLimitLengthListener listener) {
            this.maxLength = maxLength;
            this.doubleWidth = doubleWidth;
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // remainCount goes negative whenever the text is longer than maxLength units.
            listener.limit(maxLength, maxLength - calculateLength(s.toString(), doubleWidth));
        }
    }
}
