/*
 * After every edit, rewrites an EditText's content into groups of 3, 4 and the remaining
 * characters, then calls the phoneNumAfterTextChanged hook.
 */
package callara.client.android.uilibrary.publicview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a mobile number while it is typed as "138 1234 5678" (spaces after the 3rd and 7th
 * digit).
 */
public class MobileTextWatcher implements TextWatcher {
    private final EditText mEditText;
    /**
     * Guards against re-entry: s.replace fires afterTextChanged again, and that nested call must
     * return at once.
     */
    private boolean mFormatting;

    public MobileTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        mFormatting = true;
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
            // After a rewrite the cursor always goes to the end of the text.
            mEditText.setSelection(s.length());
        }
        mFormatting = false;
        // Runs once per edit, after the guard is cleared, whether or not the text changed.
        phoneNumAfterTextChanged(s);
    }

    /**
     * Called after the number is formatted.
     */
    public void phoneNumAfterTextChanged(Editable s) {
    }

    public static String format(String text) {
        // Only spaces are removed. Any other character is kept and counted like a digit. Example:
        // "13812345678" gives "138 1234 5678", and "123456789012" gives "123 4567 89012".
        String digits = text.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }
}
