/*
 * Base screen for editing one profile string. A subclass passes its title id to the constructor
 * and supplies getSavedText, which reads the login account, and saveText, which builds the update
 * Controller. onSafeCreate fills the editor from the saved text and keeps an "n/50" counter in
 * step with edits. The title bar's right button calls save, which trims the input, sends it only
 * when it differs from the saved text, and closes. finish is overridden so that every exit also
 * hides the keyboard.
 */
package callara.client.android.petstar.ui.person.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

/**
 * Edits one text of the user's profile, up to 50 characters with a count under it. Saving sends
 * only a changed text; a failed save shows the server's reason.
 */
public abstract class EditProfileTextActivity extends PetstarActivity {

    /**
     * Enforced by the LengthFilter on the editor and used as the denominator of the counter.
     */
    private static final int MAX_LENGTH = 50;

    /**
     * Title string resource given by the subclass constructor; it is set before onSafeCreate reads
     * it.
     */
    private final int mTitleId;
    private EditText mEditView;
    private TextView mCountView;

    protected EditProfileTextActivity(int titleId) {
        mTitleId = titleId;
    }

    /** The text as the account holds it; null when it has none. */
    protected abstract String getSavedText(Account account);

    /**
     * Returns the Controller doing the update. save hands it to registController with a listener
     * whose only added behaviour is an error toast.
     */
    protected abstract Controller saveText(Account account, String text, Listener<Boolean> listener);

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_text);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(mTitleId));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
        mEditView = (EditText) findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);
        // LengthFilter also applies to setText, so a saved text longer than 50 characters is cut
        // when it is loaded into the editor.
        mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit, for example "12/50" after typing twelve characters.
                mCountView.setText(s.length() + "/" + MAX_LENGTH);
            }
        });
        mEditView.setText(savedText());
        // Puts the cursor after the loaded text so typing appends to it.
        mEditView.setSelection(mEditView.getText().length());
        // Counter for the initial text, for example "8/50" for an 8-character saved value.
        mCountView.setText(mEditView.getText().length() + "/" + MAX_LENGTH);
    }

    /**
     * A null from the subclass becomes "", so an account with no value and an empty input compare
     * as equal and nothing is sent.
     */
    private String savedText() {
        String text = getSavedText(getLoginAccount());
        return text == null ? "" : text;
    }

    private void save() {
        // Trimming comes before the comparison: input "  cats " against saved "cats" sends
        // nothing, while input of only spaces becomes "" and is sent if the saved text is not
        // empty.
        String text = mEditView.getText().toString().trim();
        if (!text.equals(savedText())) {
            registController(saveText(getLoginAccount(), text, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
        finish();
    }

    /**
     * Covers the back arrow, save and any other finish call. The null check handles finish running
     * before onSafeCreate has found the editor.
     */
    @Override
    public void finish() {
        super.finish();
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }
}
