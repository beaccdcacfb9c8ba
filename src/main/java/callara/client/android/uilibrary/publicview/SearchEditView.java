/*
 * Builds a horizontal row in code: a single-line EditText that takes the spare width, followed by
 * a cancel label. Text changes, the keyboard's search action and cancel taps all go to the one
 * listener. With no listener set, edits do nothing beyond the box itself, and neither does a
 * cancel on an empty box.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * A search box with a cancel button. The listener hears every edit (onAfterTextChanged), the
 * keyboard's search key or search() (onSearch, with the trimmed keyword), the box being emptied
 * (onClearDatas) and cancel with an empty box (onFinish). Cancel with text in the box empties it.
 */
public class SearchEditView extends LinearLayout {

    public interface SearchEditListener {
        void onSearch(String keyword);

        void onAfterTextChanged(String keyword);

        void onClearDatas();

        void onFinish();
    }

    private final EditText mEditText;
    private SearchEditListener mListener;

    public SearchEditView(Context context) {
        this(context, null);
    }

    public SearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Eight dp, cut to whole pixels, used as the cancel label's padding on every side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setHint(R.string.uilib_search);
        mEditText.setTextSize(14);
        // A width of 0 with weight 1 lets the box fill whatever the cancel label leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setTextSize(15);
        cancel.setPadding(padding, padding, padding, padding);
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnCancle();
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false, so the keyboard
                // handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    fireSearch();
                    return true;
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener == null) {
                    return;
                }
                // Every change, including those made by search() or setOnCancle(), reaches
                // onAfterTextChanged with the untrimmed text. An empty result also fires
                // onClearDatas, so clearing the box through cancel gives both calls.
                mListener.onAfterTextChanged(s.toString());
                if (s.length() == 0) {
                    mListener.onClearDatas();
                }
            }
        });
    }

    public void setSearchEditListener(SearchEditListener listener) {
        mListener = listener;
    }

    public boolean isEditTextEmpty() {
        // Whitespace-only text counts as empty.
        return TextUtils.isEmpty(mEditText.getText().toString().trim());
    }

    /**
     * Puts keyword in the box and searches for it.
     */
    public void search(String keyword) {
        mEditText.setText(keyword);
        // Puts the cursor after the inserted keyword; setText has already run the text watcher
        // before the search fires.
        mEditText.setSelection(mEditText.getText().length());
        fireSearch();
    }

    /**
     * The cancel button: empties the box, or finishes when it is empty already.
     */
    public void setOnCancle() {
        // With text present, cancel only clears it, and the listener hears that through the
        // watcher as onAfterTextChanged and onClearDatas. onFinish needs a second tap on the
        // now-empty box.
        if (mEditText.getText().length() > 0) {
            mEditText.setText("");
        } else if (mListener != null) {
            mListener.onFinish();
        }
    }

    private void fireSearch() {
        String keyword = mEditText.getText().toString().trim();
        // A blank keyword never reaches onSearch; for example "  " trims to empty.
        if (mListener != null && !keyword.isEmpty()) {
            mListener.onSearch(keyword);
        }
    }
}
