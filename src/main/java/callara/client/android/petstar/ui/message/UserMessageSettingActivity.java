/*
 * Settings screen for the chat with one user, keyed by uid. It shows the user's display name, from
 * a passed UserInfoBean or, when none was passed, from one fetched after creation, and falls back
 * to the raw uid until then. Each row opens another screen for that uid. The exception is clearing
 * history, which first asks for confirmation, then deletes the stored messages for this user
 * target and reports the outcome in a toast.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.UserNoteSettingActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Settings of a one-to-one chat: the other user's space, the note on them, the chat background,
 * clearing the local history and reporting the chat. Works from a fetched info bean or loads it
 * by uid.
 */
public class UserMessageSettingActivity extends PetstarActivity {

    /**
     * Target type of a one-to-one chat in the message store.
     */
    private static final int TARGET_TYPE_USER = 1;

    /**
     * 0 when the intent carries no uid; every action below uses it as given.
     */
    private long mUid;
    /**
     * May stay null if the lookup never returns, so every reader checks it before use.
     */
    private UserInfoBean mUserInfoBean;
    private TextView mNameView;

    public static void launch(Activity activity, UserInfoBean userInfoBean) {
        // Nothing is launched without a bean and its user, since the uid is taken from that user.
        if (activity != null && userInfoBean != null && userInfoBean.user != null) {
            activity.startActivity(new Intent(activity, UserMessageSettingActivity.class)
                    .putExtra("uid", userInfoBean.user.uid).putExtra("userInfo", userInfoBean));
        }
    }

    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UserMessageSettingActivity.class).putExtra("uid", uid));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message_setting);
        mUid = getIntent().getLongExtra("uid", 0);
        // Null when launched by uid only, which triggers the lookup in onSafePostCreate.
        mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("userInfo");
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.user_message_setting_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mNameView = (TextView) findViewById(R.id.name);
        findViewById(R.id.user_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.note_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.background_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.clear_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.report_layout).setOnClickListener(mOnClickListener);
        // Shows the uid at once, e.g. uid 42 shows "42", until a name is known.
        refreshName();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (mUserInfoBean == null) {
            // Both the cached and the delivered result replace the bean and redraw the name, so
            // whichever arrives last wins.
            registController(UserController.getInstance().getUserInfo(getLoginAccount(), true, mUid, new Listener<UserInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, UserInfoBean result) {
                    mUserInfoBean = result;
                    refreshName();
                }

                @Override
                public void onNext(Controller controller, UserInfoBean result) {
                    mUserInfoBean = result;
                    refreshName();
                }
            }));
        }
    }

    private void refreshName() {
        if (mUserInfoBean != null && mUserInfoBean.user != null) {
            mNameView.setText(mUserInfoBean.user.getDisplayName());
        } else {
            mNameView.setText(String.valueOf(mUid));
        }
    }

    /**
     * Assigned when the activity object is built, so it already exists when onSafeCreate attaches
     * it to the rows.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.user_layout:
                    UserSpaceActivity.launch(getActivity(), mUid);
                    break;
                case R.id.note_layout:
                    // The user passed is null if the info has not arrived yet.
                    UserNoteSettingActivity.launch(getActivity(), mUid, mUserInfoBean == null ? null : mUserInfoBean.user);
                    break;
                case R.id.background_layout:
                    // TARGET_TYPE_USER with the uid names this conversation, the same pair the
                    // clear action deletes by.
                    ChoiceChatBackgroundActivity.launch(getActivity(), TARGET_TYPE_USER, mUid);
                    break;
                case R.id.clear_layout:
                    confirmClear();
                    break;
                case R.id.report_layout:
                    ReportActivity.launchReportChat(getActivity(), mUid);
                    break;
            }
        }
    };

    private void confirmClear() {
        // Nothing is deleted until the dialog callback runs.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.user_message_setting_clear_confirm),
                PetStringUtil.getString(R.string.user_message_setting_clear), PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        registController(MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), TARGET_TYPE_USER, mUid,
                                new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.user_message_setting_cleared));
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        // Default error handling runs first, then the error detail
                                        // is shown.
                                        super.onError(controller, error);
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                }));
                    }
                }, null);
    }
}
