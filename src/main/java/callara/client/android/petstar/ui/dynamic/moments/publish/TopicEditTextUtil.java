/*
 * Caps a TopicEditText's input by a weighted length. calculateLength and limitString measure text
 * either by plain char count or, with isDiff, as one per ASCII char and two per any other char.
 * AutoLimitLengthTextWatcher uses them after every change to trim text over the limit, widens the
 * limit for the topic tokens, and reports the limit and the remaining room to an optional
 * listener. The autoLimitLength overloads attach a watcher and keep it as the view's tag, so
 * clearLimitLengthListener can detach it later.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;

import callara.client.android.uilibrary.utils.EditTextUtil;

public class TopicEditTextUtil {
    public static void autoLimitLength(TopicEditText editText, int limitLength) {
        AutoLimitLengthTextWatcher autoLimitLengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength);
        // The tag holds only the latest watcher: calling this twice leaves both attached, but
        // clearLimitLengthListener removes only the second. Any other tag the view held is
        // overwritten.
        editText.setTag(autoLimitLengthTextWatcher);
        editText.addTextChangedListener(autoLimitLengthTextWatcher);
    }

    public static void autoLimitLength(TopicEditText editText, int limitLength, OnLimitLengthListener onLimitLengthListener) {
        AutoLimitLengthTextWatcher autoLimitLengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, onLimitLengthListener);
        editText.setTag(autoLimitLengthTextWatcher);
        editText.addTextChangedListener(autoLimitLengthTextWatcher);
    }

    public static void autoLimitLength(TopicEditText editText, int limitLength, boolean isDiff) {
        AutoLimitLengthTextWatcher autoLimitLengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, isDiff);
        editText.setTag(autoLimitLengthTextWatcher);
        editText.addTextChangedListener(autoLimitLengthTextWatcher);
    }

    public static void autoLimitLength(TopicEditText editText, int limitLength, boolean isDiff, OnLimitLengthListener onLimitLengthListener) {
        AutoLimitLengthTextWatcher autoLimitLengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, isDiff, onLimitLengthListener);
        editText.setTag(autoLimitLengthTextWatcher);
        editText.addTextChangedListener(autoLimitLengthTextWatcher);
    }

    public static void clearLimitLengthListener(TopicEditText editText) {
        // Does nothing when the tag is absent or is not a watcher set here.
        if (editText.getTag() != null && editText.getTag() instanceof AutoLimitLengthTextWatcher) {
            editText.removeTextChangedListener((AutoLimitLengthTextWatcher) editText.getTag());
        }
    }

    public static int calculateLength(String value, boolean isDiff) {
        int length = 0;

        // null and empty both weigh 0.
        if (TextUtils.isEmpty(value)) {
            length = 0;
        } else {
            if (isDiff) {
                // Each UTF-16 char is weighed on its own: "ab中" gives 1 + 1 + 2 = 4, and a
                // character stored as a surrogate pair gives 4.
                for (int i = 0; i < value.length(); i++) {
                    String temp = value.substring(i, i + 1);
                    if (temp.length() == 1) {
                        char tempChar = temp.charAt(0);
                        if (isASCII(tempChar)) {
                            length += 1;
                        } else {
                            length += 2;
                        }
                    } else {
                        length += 2;
                    }
                }
            } else {
                length = value.length();
            }
        }
        return length;
    }

    public static String limitString(String value, int limitLength, boolean isDiff) {
        String result;
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (isDiff) {
            StringBuilder stringBuilder = new StringBuilder();
            int valueLength = 0;
            // Keeps the longest prefix whose weight stays within limitLength and stops at the
            // first char that would exceed it; with limit 3, "a中b" weighs 1, 3, 4 and gives "a中".
            for (int i = 0; i < value.length(); i++) {
                String temp = value.substring(i, i + 1);
                if (temp.length() == 1) {
                    char tempChar = temp.charAt(0);
                    if (isASCII(tempChar)) {
                        valueLength += 1;
                    } else {
                        valueLength += 2;
                    }
                } else {
                    valueLength += 2;
                }
                if (valueLength > limitLength) {
                    // If the char that overflowed is the low half of a surrogate pair, the high
                    // half already appended is dropped so no broken pair is left.
                    if (i > 0 && Character.isLowSurrogate(value.charAt(i)) && Character.isHighSurrogate(value.charAt(i - 1))) {
                        stringBuilder.setLength(stringBuilder.length() - 1);
                    }
                    break;
                } else {
                    stringBuilder.append(temp);
                }
            }
            result = stringBuilder.toString();
        } else {
            result = EditTextUtil.limitString(value, limitLength, false);
        }
        return result;
    }

    public static boolean isASCII(char myChar) {
        int ascii = (int) myChar;
        // True only for values 0 to 0x7F, the ASCII range.
        if ((ascii & ~0x7F) == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static class AutoLimitLengthTextWatcher implements TextWatcher {
        private TopicEditText mEditText;
        private int mLimitLength;
        private OnLimitLengthListener mOnLimitLengthListener;
        /**
         * Weighted counting is on unless a constructor is given false.
         */
        private boolean isDiff = true;

        public AutoLimitLengthTextWatcher(TopicEditText editText, int limitLength) {
            this(editText, limitLength, null);
        }

        public AutoLimitLengthTextWatcher(TopicEditText editText, int limitLength, boolean isDiff) {
            this(editText, limitLength, null);
            // Set after delegating because the three-argument constructor leaves it at its
            // default.
            this.isDiff = isDiff;
        }

        public AutoLimitLengthTextWatcher(TopicEditText editText, int limitLength, OnLimitLengthListener onLimitLengthListener) {
            // A null editText or a limit below 1 throws before any field is set.
            if (editText == null) {
                throw new IllegalArgumentException("EditText is null!");
            }
            if (limitLength < 1) {
                throw new IllegalArgumentException("limitLength must be >= 1 !");
            }

            this.mEditText = editText;
            this.mLimitLength = limitLength;
            this.mOnLimitLengthListener = onLimitLengthListener;
        }

        public AutoLimitLengthTextWatcher(TopicEditText editText, int limitLength, boolean isDiff, OnLimitLengthListener onLimitLengthListener) {
            if (editText == null) {
                throw new IllegalArgumentException("EditText is null!");
            }
            if (limitLength < 1) {
                throw new IllegalArgumentException("limitLength must be >= 1 !");
            }

            this.mEditText = editText;
            this.mLimitLength = limitLength;
            this.mOnLimitLengthListener = onLimitLengthListener;
            this.isDiff = isDiff;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Detached while it edits the text, so its own deletions and setText do not call it
            // again; it is added back before the listener is told.
            this.mEditText.removeTextChangedListener(this);
            String content = s.toString();
            // Topic tokens get extra room: with limit 100 and a getTopicTextCount of 3, the
            // effective limit is 106.
            int limitLength = this.mLimitLength + this.mEditText.getTopicTextCount() * 2;
            // How far the text weighs over the effective limit, or 0 when within it.
            int overflowLength = Math.max(0, calculateLength(content, isDiff) - limitLength);

            if (overflowLength > 0) {
                // A small overflow is cut back with simulated backspaces, which takes chars at the
                // cursor and keeps the topic delete filter in play. A larger one, or one the
                // backspaces cannot remove, truncates the whole text instead.
                if (overflowLength <= 10) {
                    // The loop also stops once a backspace leaves the length unchanged, as when
                    // the topic filter swallows it at the end of the topic run, so it cannot spin
                    // forever.
                    int lastLength = -1;
                    while (calculateLength(s.toString(), isDiff) > limitLength && s.length() != lastLength) {
                        lastLength = s.length();
                        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL);
                        this.mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                    }
                    this.mEditText.setSelection(this.mEditText.getSelectionEnd());
                }
                if (calculateLength(s.toString(), isDiff) > limitLength) {
                    String str = limitString(s.toString(), limitLength, isDiff);
                    this.mEditText.setText(str);
                    this.mEditText.setSelection(str.length());
                }
            }
            this.mEditText.addTextChangedListener(this);
            if (mOnLimitLengthListener != null) {
                // remainLength is the effective limit minus the current weight; a limit of 106 and
                // text weighing 100 give 6.
                mOnLimitLengthListener.limit(limitLength, limitLength - getInputCount());
            }
        }

        /**
         * 计算输入的长度
         */
        private int getInputCount() {
            return calculateLength(this.mEditText.getText().toString(), isDiff);
        }
    }

    /**
     * Receives the effective limit, topic allowance included, on every text change the watcher
     * handles.
     */
    public interface OnLimitLengthListener {
        /**
         * @param limitLength 最大数量
         * @param remainLength 还可以输入的数量，等于0时表示达到最大限制
         */
        void limit(long limitLength, long remainLength);
    }
}
