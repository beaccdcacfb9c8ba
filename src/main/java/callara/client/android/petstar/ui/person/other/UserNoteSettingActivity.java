/*
 * Lets the user edit a private note about another user and returns it to the caller as an activity
 * result. launch starts the page for a result, passing the user id and UserBean. onSafeCreate
 * checks the id and sets up a 32-unit length limit with a counter and a clear button.
 * onSafePostCreate then pre-fills the field from the bean's existing note. save writes the trimmed
 * text into the bean, starts the update request, sets result code 1 with the note under
 * RESULT_NOTE and closes the page without waiting for the server reply.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

public class UserNoteSettingActivity extends PetstarActivity {

    /**
     * Extra key under which save returns the note text to the caller.
     */
    public static final String RESULT_NOTE = "note";

    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;
    /**
     * Read from the intent; when it is null the field is not pre-filled and saving does nothing.
     */
    private UserBean mUserBean;

    /**
     * Request code UserInfoSettingActivity.REQUEST_EDIT_NOTE is used; the caller reads the saved
     * note from the RESULT_NOTE extra when the result code is 1.
     */
    public static void launch(Activity activity, long userId, UserBean userBean) {
        activity.startActivityForResult(new Intent(activity, UserNoteSettingActivity.class)
                .putExtra("userId", userId)
                .putExtra("user", userBean),
                UserInfoSettingActivity.REQUEST_EDIT_NOTE);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUserBean = (UserBean) getIntent().getSerializableExtra("user");
        // -1 is the fallback for a missing extra; zero and negative ids close the page before any
        // layout is set.
        long userId = getIntent().getLongExtra("userId", -1);
        //id无效
        if (userId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_note_setting);
        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);

        //最多输入32个字符
        EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limit, long length) {
                // The clear button is hidden when the two values reported by the limiter are equal
                // and shown otherwise.
                if (limit == length) {
                    mClearView.setVisibility(View.GONE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
                // The difference is halved with integer division, so with limit 32 and length 10
                // the counter reads "11/16".
                mCountView.setText((limit - length) / 2 + "/16");
            }
        });

        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                mEditView.setText("");
            }
        });

        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initData() {
        if (mUserBean != null) {
            String note = mUserBean.note;
            if (!TextUtils.isEmpty(note)) {
                mEditView.setText(note);
                // Puts the cursor after the last character so typing continues the existing note.
                mEditView.setSelection(note.length());
                mClearView.setVisibility(View.VISIBLE);
            } else {
                // When the bean has no note the clear button starts hidden; with no bean at all
                // its visibility is left as the layout defines it.
                mClearView.setVisibility(View.GONE);
            }
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_235));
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

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden on every way out, including back and save; the null check covers
        // the early finish in onSafeCreate, which happens before mEditView is set.
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    public void save() {
        // Without a bean the save button does nothing and the page stays open.
        if (mUserBean != null) {
            // Leading and trailing spaces are dropped, so a note made only of spaces is saved as
            // an empty string.
            final String note = mEditView.getText().toString().trim();
            // The bean is updated before the request is sent and is passed to updateUserNote
            // together with the note.
            mUserBean.note = note;
            registController(UserController.getInstance().updateUserNote(getLoginAccount(), mUserBean, note, new Listener<NoteBean>() {
                @Override
                public void onNext(Controller controller, NoteBean result) {
                    super.onNext(controller, result);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    // A failed update shows the error detail as a toast.
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
            // The result is set right after the request starts, not in its callback, so the caller
            // receives the new note however the request ends.
            Intent intent = new Intent();
            intent.putExtra(RESULT_NOTE, note);
            UserNoteSettingActivity.this.setResult(1, intent);
            finish();
        }
    }
}
