/*
 * Lets the user rename one pet. The pet arrives as a serializable extra from launch, onSafeCreate
 * builds the views and length-limited input, and onSafePostCreate fills in the current name. The
 * title bar's right button runs save, which validates the text, sends the update through
 * PetController and closes the screen right away without waiting for the result.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

public class EditPetNameActivity extends PetstarActivity {
    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;
    private PetBean mPetBean;

    /**
     * A null activity is ignored; the pet travels under the "pet" key that onSafeCreate reads
     * back.
     */
    public static void launch(Activity activity, PetBean petBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditPetNameActivity.class);
            intent.putExtra("pet", petBean);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mPetBean = (PetBean) getIntent().getSerializableExtra("pet");
        // Without a pet there is nothing to edit, so the screen closes before any layout is set.
        if (mPetBean == null) {
            finish();
        } else {
            setContentView(R.layout.activity_edit_pet_name);
            mEditView = (EditText) findViewById(R.id.edit);
            mClearView = (ImageView) findViewById(R.id.clear);
            mCountView = (TextView) findViewById(R.id.count);
            // Caps the input at 32 units as counted by EditTextUtil; the listener also toggles the
            // clear button and rewrites the counter text on each length change.
            EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
                @Override
                public void limit(long count, long limitCount) {
                    if (count == limitCount) {
                        mClearView.setVisibility(View.GONE);
                    } else {
                        mClearView.setVisibility(View.VISIBLE);
                    }
                    mCountView.setText((count - limitCount) / 2 + "/" + 32 / 2);
                }
            });
            initTitleBar();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after creation so the field starts with the current name and the cursor placed
        // after its last character.
        refreshPetInfo();
    }

    private void refreshPetInfo() {
        mEditView.setText(mPetBean.name);
        mEditView.setSelection(mEditView.getText().toString().length());
        mClearView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mEditView.setText("");
            }
        });
    }

    /**
     * Trims the text and strips newlines before checking it. Blank input gets one message. A
     * length outside 1 to 32 units, measured by EditTextUtil.calculateLength, gets another. Only
     * otherwise is the update sent.
     */
    private void save() {
        String nickName = mEditView.getText().toString().trim();
        nickName = StringUtils.filterNewline(nickName);
        int nickNameLength = EditTextUtil.calculateLength(nickName, true);
        if (ValidationUtils.isEmpty(nickName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_797));
        } else if (nickNameLength > 32 || nickNameLength <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
        } else {
            // The request is registered with the activity and finish() follows at once, so errors
            // are shown with the application context rather than this activity, which may already
            // be gone.
            registController(PetController.getInstance().updatePetName(getLoginAccount(), mPetBean.id, nickName, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException e) {
                    ToastUtils.show(BaseApplication.app, e.getDetail());
                }
            }));
            finish();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();//设置标题栏的左按钮为返回按钮.
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_134));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        // Both title bar buttons use OnNotFastClickListener, so rapid repeated taps don't trigger
        // save or finish more than once.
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
