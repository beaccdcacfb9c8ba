/*
 * Shows a profile page for users whose uid is between 1 and 20000, and sends every other uid to
 * the regular user space. launch makes that choice. onSafeCreate reads the uid and an optional
 * UserBean from the intent and wires the views. onSafeCheckData then fetches a SysUserInfoBean,
 * keeps it in mSysUserInfoBean and fills the views through refreshView. When that bean is present,
 * it is also the first choice for the chat target opened by the send-message button.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * 特殊空间页
 */

public class SpecialSpaceActivity extends PetstarActivity {
    /**
     * 进入特殊空间页面，uid 不在特殊范围内时进入普通用户空间
     */
    public static void launch(Activity activity, long uid, UserBean user) {
        // With a null activity nothing is launched, not even the regular user space.
        if (activity != null) {
            // Both bounds are inclusive, so uid 20000 opens this page while 20001 and 0 go to
            // UserSpaceActivity.
            if (uid >= 1 && uid <= 20000) {
                activity.startActivity(new Intent(activity, SpecialSpaceActivity.class)
                        .putExtra("uid", uid)
                        .putExtra("user", user)
                );
            } else {
                UserSpaceActivity.launch(activity, uid, user);
            }
        }
    }

    private TextView mNameView;
    private TextView mIntroduceView;
    private TextView mContentView;

    private long mUid;
    private UserAvatarView mIconView;
    /**
     * Stays null until the fetch in onSafeCheckData delivers a result; refreshView and the chat
     * button both read it.
     */
    private SysUserInfoBean mSysUserInfoBean;
    private UserBean mUser;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // -1 is the fallback when no uid extra was passed, and the check below turns it into an
        // immediate finish; uid 0 passes this check even though launch never sends it here.
        mUid = getIntent().getLongExtra("uid", -1);
        // May be null; it is used only as the second choice for the chat target.
        mUser = (UserBean) getIntent().getSerializableExtra("user");
        if (mUid < 0) {
            finish();
            // Returning before setContentView leaves every view field null, so nothing below may
            // run for an invalid uid.
            return;
        }
        setContentView(R.layout.activity_special_space);

        initTitleBar();

        mIconView = (UserAvatarView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mIntroduceView = (TextView) findViewById(R.id.introduce);
        mContentView = (TextView) findViewById(R.id.content);

        LinearLayout mSendMsgView = (LinearLayout) findViewById(R.id.send_msg_layout);
        // For uids that UserController marks as not chattable the button is hidden, although its
        // click listener is still attached.
        if (UserController.getInstance().isSpecialUserNotChat(mUid)) {
            mSendMsgView.setVisibility(View.GONE);
        }
        mSendMsgView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Picks the chat target in this order: a UserBean built from the fetched info,
                // then the bean passed in the intent, then a minimal bean carrying only the uid,
                // an empty nickname and attention set to true.
                if (mSysUserInfoBean != null) {
                    UserBean userBean = mSysUserInfoBean.makeUserBean();
                    UserMessageActivity.launch(getActivity(), userBean);
                } else if (mUser != null) {
                    UserMessageActivity.launch(getActivity(), mUser);
                } else {
                    UserBean userBean = new UserBean();
                    userBean.uid = mUid;
                    userBean.nickName = "";
                    userBean.setAttention(true);
                    UserMessageActivity.launch(getActivity(), userBean);
                }
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Sends the request only while no info is held, so once a result has arrived, later calls
        // skip it.
        if (mSysUserInfoBean == null) {
            registController(UserController.getInstance().getSysUserInfo(getLoginAccount(), true, mUid, new Listener<SysUserInfoBean>() {
                @Override
                public void onNext(Controller controller, SysUserInfoBean result) {
                    // Cached and fresh results are handled the same way: a non-null bean replaces
                    // the held one and redraws the page, while a null one shows a message and
                    // closes the page.
                    if (result != null) {
                        mSysUserInfoBean = result;
                        refreshView();
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                        finish();
                    }
                }

                @Override
                public void onCacheComplete(Controller controller, SysUserInfoBean result) {
                    if (result != null) {
                        mSysUserInfoBean = result;
                        refreshView();
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                        finish();
                    }
                }
            }));
        }
    }

    /**
     * Requires mSysUserInfoBean to be non-null; both callers set it just before calling.
     */
    private void refreshView() {
        mIconView.showUser(mSysUserInfoBean.makeUserBean());
        mNameView.setText(mSysUserInfoBean.name);
        mIntroduceView.setText(mSysUserInfoBean.job);
        mContentView.setText(mSysUserInfoBean.content);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
