/*
 * Lets the logged-in user change their nickname in a single text field, with a clear button and a
 * "n/16" counter kept current by the length-limit callback. onSafeCreate wires up the views, the
 * limit and the title bar, and onSafePostCreate then fills the field from the login account. The
 * right title-bar button runs save, which checks the text, sends the update request and closes the
 * screen right away. finish also hides the soft keyboard.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

/**
 * The three view fields are set in onSafeCreate and read by refreshAccountInfo, save and finish,
 * so none of those may run before onSafeCreate.
 */
public class EditNickNameActivity extends PetstarActivity{
    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;

    public static void launch(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity,EditNickNameActivity.class);
            activity.startActivity(intent);
        }
    }


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);
        // Limit is counted in half-width units: 32 units shown as 16 characters
        EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limitCount, long overCount) {
                // When both counts match, their difference is zero, so the counter reads "0/16"
                // and the clear button is hidden.
                if(limitCount == overCount){
                    mClearView.setVisibility(View.GONE);
                }else{
                    mClearView.setVisibility(View.VISIBLE);
                }
                // Integer division halves the unit count, for example 32 - 20 = 12 gives "6/16",
                // and an odd 5 gives "2/16".
                mCountView.setText((limitCount-overCount)/2 + "/16");
            }
        });
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // This runs after onSafeCreate, so the edit and clear views already exist when the
        // account's nickname is loaded into them.
        refreshAccountInfo();
    }

    @Override
    public void finish() {
        super.finish();
        // finish can be reached before onSafeCreate has bound the edit view, so the keyboard is
        // only hidden once that view exists.
        if(mEditView!=null){
            KeyBoardUtils.hideSoftInput(getActivity(),mEditView);
        }
    }

    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mEditView.setText(account.getNickName());
        // The caret goes to the end of the trimmed text, so surrounding whitespace in the stored
        // name moves where it lands.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
        mClearView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mEditView.setText("");
            }
        });
    }

    private void save(){
        String nickName = mEditView.getText().toString().trim();
        // Newlines are filtered after trimming, so the checks below see the same text that is
        // sent.
        nickName = StringUtils.filterNewline(nickName);
        int nickNameLength = EditTextUtil.calculateLength(nickName,true);
        if(ValidationUtils.isEmpty(nickName)){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_797));
        }else if(nickNameLength > 32 || nickNameLength <= 0){
            ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_410));
        }else{
            registController(UserController.getInstance().updateNickName(getLoginAccount(), nickName, new Listener<Boolean>(){
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
            // The screen closes as soon as the request is registered, without waiting for the
            // reply; a failure only shows up as the toast from onError.
            finish();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_385));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });

    }
}
