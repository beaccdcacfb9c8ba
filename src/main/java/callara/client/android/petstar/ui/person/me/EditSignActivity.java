/*
 * Lets the user edit the account's signature text. The field is filled from the login account, and
 * the counter tracks the length limit as the user types. On save an update request is sent only
 * when there is something to send, and the screen closes at once without waiting for the reply.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

public class EditSignActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditSignActivity.class));
        }
    }

    private TextView mCountView;
    private String mOldStr;
    private EditText mEditView;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        mEditView = (EditText) findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);
        // The field is limited to 100 and the counter shows ceil((length - over) / 2) out of 50.
        // For example, a length of 31 with nothing over gives ceil(15.5) = 16, shown as "16/50".
        EditTextUtil.autoLimitLength(mEditView, 100, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long length, long over) {
                int l = (int) Math.ceil((length - over) / 2f);
                mCountView.setText(l + "/50");
            }
        });
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Fills the field before opening the keyboard so the cursor lands after the existing text.
        refreshAccountInfo();
        KeyBoardUtils.showSoftInput(this, mEditView);
    }

    private void save() {
        // Newlines are removed only for this emptiness check. The request is skipped only when
        // both the new text and the old signature are empty, so clearing an existing signature is
        // still sent. The text that is sent keeps its inner newlines and is only trimmed.
        String contentStr = mEditView.getText().toString().replace("\n", "").trim();
        if (!TextUtils.isEmpty(contentStr) || !TextUtils.isEmpty(mOldStr)) {
            final String sign = mEditView.getText().toString().trim();
            // Only errors are handled; success produces no feedback because the activity has
            // already finished.
            registController(UserController.getInstance().updateSignText(getLoginAccount(), sign, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException clientException) {
                    super.onError(controller, clientException);
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }));
        }
        // Closes the screen whether or not a request was sent.
        finish();
    }

    /**
     * Every close path hides the keyboard. The null check covers a finish that runs before the
     * field has been set.
     */
    @Override
    public void finish() {
        super.finish();
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1229));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                EditSignActivity.this.finish();
            }
        });


        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }

    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mEditView.setText(account.getSignText());
        // Records the loaded signature for save's emptiness check. The cursor is placed at the
        // length of the trimmed text.
        mOldStr = account.getSignText();
        mEditView.setSelection(mEditView.getText().toString().trim().length());
    }
}
