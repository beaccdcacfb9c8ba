/*
 * Shows one of four user lists for a given uid: fans, followed users, friends or common attention,
 * chosen by the "type" extra that launch sets. onSafeCreate reads the uid and type extras and
 * closes the screen when the uid is not positive. Otherwise it inflates the layout, sets up the
 * title bar and adds the matching UsersListFragment. initTitleBar runs only after mUid and mType
 * are set, because the title prefix and the friends-only add and search controls depend on both.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * 粉丝 关注
 *
 */
public class UsersListActivity extends PetstarActivity {

    /**
     * List type values passed as the "type" extra; each must match a branch in initData and in
     * initTitleBar.
     */
    public static final int TYPE_ATTENTION = 0;

    public static final int TYPE_FANS = 1;

    public static final int TYPE_FRIENDS = 2;
    public static final int TYPE_COMMON_ATTENTION = 3;

    /**
     * A null activity is ignored and nothing starts; uid and type travel under the "uid" and
     * "type" keys that onSafeCreate reads back.
     */
    public static void launch(Activity activity, long uid, int type) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UsersListActivity.class).putExtra("uid", uid).putExtra("type", type));
        }
    }

    private long mUid;
    private int mType;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The default of -1 means a missing uid fails the check below, and the screen finishes
        // without showing any list.
        mUid = getIntent().getLongExtra("uid", -1);
        if (mUid <= 0) {
            finish();
            return;
        }
        // A missing type falls back to the fans list.
        mType = getIntent().getIntExtra("type", TYPE_FANS);
        setContentView(R.layout.activity_users_list);
        initTitleBar();
        initData();
    }

    private void initData() {
        // A type matching none of the four constants leaves this null, so no fragment is added and
        // the list area stays empty.
        UsersListFragment usersListFragment = null;
        if (mType == TYPE_FANS) {
            usersListFragment = UsersListFragment.newFansUsersInstance(mUid);
        } else if (mType == TYPE_ATTENTION) {
            usersListFragment = UsersListFragment.newAttentionUsersInstance(mUid);
        } else if (mType == TYPE_FRIENDS) {
            usersListFragment = UsersListFragment.newFriendUsersInstance(mUid);
        }else if(mType ==TYPE_COMMON_ATTENTION){
            usersListFragment= UsersListFragment.newCommonAttentionUsersInstance(mUid);
        }
        if (usersListFragment != null) {
            addFragment(R.id.user_list, usersListFragment, "users");
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.title_search_layout);
        // True only when the logged-in account is the user whose list is shown.
        boolean isSelf = getLoginAccount().getUid() == mUid;
        // The pet_text_1217 prefix is used only for the user's own list when the UI is not in
        // English; e.g. one's own fans list in a non-English UI gets the prefix plus pet_text_468,
        // while anyone else's gets just pet_text_468.
        String mine = (isSelf && !LanguageUtil.isCurrentUseEnglish()) ? PetStringUtil.getString(R.string.pet_text_1217) : "";
        if (mType == TYPE_FANS) {
            titleBar.setTitleView(mine + PetStringUtil.getString(R.string.pet_text_468));
        } else if (mType == TYPE_ATTENTION) {
            titleBar.setTitleView(mine + PetStringUtil.getString(R.string.pet_text_300));
        } else if (mType == TYPE_COMMON_ATTENTION) {
            // The common-attention title never takes the prefix.
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_252));
        } else {
            titleBar.setRightView(R.drawable.selector_ic_add_friend);
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    AddFriendActivity.launch(getActivity());
                }
            });
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    // Opens the user search in friend mode.
                    SearchUserActivity.launch(getActivity(), SearchUserActivity.CLICK_ITEM_ACTION_SPACE, SearchUserActivity.SEARCH_TYPE_FRIEND);
                }
            });
        }
    }
}
