/*
 * Hosts the add-friend screen. It has a title bar with back and QR-scan actions, a search entry,
 * and invite buttons for Weibo, WeChat, WeChat Moments, QQ and contacts. A ViewFlipper switches
 * between the recommended and nearby user fragments. onSafeCreate sets the layout, reads the
 * invite code and builds the views and fragments, while the listeners are attached later in
 * onSafePostCreate, once the views they use exist. The invite code cached in mInviteCode goes into
 * each shared invite link and into the Weibo invite screen, and each invite button logs a platform
 * statistics event with its own type number.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.qrcode.CaptureActivity;
import callara.client.android.petstar.ui.setting.invite.InviteContactFriendActivity;
import callara.client.android.petstar.ui.setting.invite.InviteSinaFriendActivity;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

public class AddFriendActivity extends PetstarActivity {

    /**
     * Child 0 holds the recommended list and child 1 the nearby list; the two tab buttons switch
     * between them.
     */
    private ViewFlipper mSwitcher;

    private TextView mRecommendBtn;
    private TextView mNearBtn;

    private RecommendUserFragment mRecommendUserFragment;
    private NearUserFragment mNearUserFragment;

    /**
     * Read once in onSafeCreate from the logged-in account; later changes to the account's code
     * are not picked up while this screen lives.
     */
    private String mInviteCode;

    /**
     * A null activity is ignored and nothing starts.
     */
    public static void launch(Activity activity) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, AddFriendActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_message_invite_friend);

        // The result of getLoginAccount() is used without a null check, so this screen expects an
        // account to be present when it is created.
        mInviteCode = getLoginAccount().getInviteCode();

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Listeners are attached here, after initView has found mRecommendBtn and mNearBtn in
        // onSafeCreate; running this earlier would dereference null buttons.
        setListener();
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(R.drawable.add_friend_scan_code_icon);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                CaptureActivity.launch(getActivity());
            }
        });
    }

    private void initView() {
        mSwitcher = findViewById(R.id.switcher_layout);
        mRecommendBtn = findViewById(R.id.recommend_btn);
        mNearBtn = findViewById(R.id.near_btn);
        // Starts on the recommended child and gives its tab the highlight color; the nearby tab
        // keeps its layout color until a tab is tapped.
        mSwitcher.setDisplayedChild(0);
        loadRecommendDetailFragment();
        loadNearFragment();
        mRecommendBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
    }

    private void loadRecommendDetailFragment() {
        // The null check makes a repeat call a no-op, and the destroyed check skips the
        // transaction on a finished activity. commitAllowingStateLoss lets the commit go through
        // even after state has been saved, but the change is then not recorded in that saved
        // state.
        if (!isDestroyedActivity() && mRecommendUserFragment == null) {
            mRecommendUserFragment = RecommendUserFragment.newInstance();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.friend_recommend_detail, mRecommendUserFragment).commitAllowingStateLoss();
        }
    }

    private void loadNearFragment() {
        // Same guards as the recommended fragment. Both fragments are created up front, so
        // switching tabs only flips the ViewFlipper and never reloads them.
        if (!isDestroyedActivity() && mNearUserFragment == null) {
            mNearUserFragment = NearUserFragment.newInstance();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.near_friend, mNearUserFragment).commitAllowingStateLoss();
        }
    }

    private void setListener() {
        getUIModule().setViewInertOnClickListener(R.id.title_search_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                //拦截游客
                if (!InterceptUtils.interceptVistor()) {
                    // The search screen opens, and the search event is logged, only when
                    // interceptVistor() returns false.
                    SearchUserActivity.launch(getActivity(), SearchUserActivity.CLICK_ITEM_ACTION_SPACE);
                    UmengStatistics.addStatisticEvent(UmengStatistics.ADD_FRIEND_SEARCH);
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.weibo, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Types 1 to 5 tell the Weibo, WeChat, Moments, QQ and contacts buttons apart in
                // the platform event. It is logged before any network check, so it counts taps
                // rather than completed shares.
                addInvitePlatformStatistics(1);
                InviteSinaFriendActivity.launch(getActivity(), mInviteCode);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.wechat, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(2);
                // Without a network no share is started; only a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                } else {
                    // The link carries the WeChat source constant, the user's uid and the invite
                    // code; it is final so the listener below can reuse it when reporting the
                    // completed share.
                    final String url = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT, getLoginAccount().getUid(), mInviteCode);
                    String title = PetStringUtil.getString(R.string.share_friend_title);
                    String content = PetStringUtil.getString(R.string.share_friend_content);
                    getThirdShareModule().shareToWechat(title, content, ThirdShareModule.LOGO_IMAGE_PATH, url, 4, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onCancel(String platform) {
                        }

                        @Override
                        public void onError(String platform, Throwable t) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }

                        @Override
                        public void onComplete(String platform) {
                            // Only a completed share is reported through shareToThird, with the
                            // same link and source; cancel does nothing, and an error only shows a
                            // toast.
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, getLoginAccount().getUid(), url, WebUrlConfig.SHARE_FROM_WECHAT, null);
                        }
                    });
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.wechat_moments, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(3);
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                } else {
                    final String url = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, getLoginAccount().getUid(), mInviteCode);
                    String content = PetStringUtil.getString(R.string.share_friend_content);
                    // Unlike the WeChat share, the content string goes in the first text slot and
                    // a single space in the second.
                    getThirdShareModule().shareToWechatMoments(content, " ", ThirdShareModule.LOGO_IMAGE_PATH, url, 4, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onCancel(String platform) {
                        }

                        @Override
                        public void onError(String platform, Throwable t) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }

                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, getLoginAccount().getUid(), url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                        }
                    });
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.qq, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(4);
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                } else {
                    String title = PetStringUtil.getString(R.string.share_friend_title);
                    String content = PetStringUtil.getString(R.string.share_friend_content);
                    final String url = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_QQ, getLoginAccount().getUid(), mInviteCode);
                    // QQ follows the same steps: build a link with the QQ source, share it, and
                    // report it only on completion.
                    getThirdShareModule().shareToQQ(title, content, ThirdShareModule.LOGO_IMAGE_PATH, url, true, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onCancel(String platform) {
                        }

                        @Override
                        public void onError(String platform, Throwable t) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }

                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, getLoginAccount().getUid(), url, WebUrlConfig.SHARE_FROM_QQ, null);
                        }
                    });
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.contact, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(5);
                // Contacts, like Weibo, opens a separate invite screen with no network check;
                // unlike Weibo it is not given mInviteCode.
                InviteContactFriendActivity.launch(getActivity());
            }
        });

        mRecommendBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Each tab tap sets the flipper child and swaps the two tab colors, so exactly one
                // tab is highlighted.
                mSwitcher.setDisplayedChild(0);
                mNearBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                mRecommendBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                addStatistics(1);
            }
        });

        mNearBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mSwitcher.setDisplayedChild(1);
                mNearBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mRecommendBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                addStatistics(2);
            }
        });

    }

    /**
     * Both tab taps log the ADD_FRIEND_NEARBY event, type 1 for recommended and type 2 for nearby.
     */
    private void addStatistics(int type) {
        UmengStatistics.addStatisticEvent(UmengStatistics.ADD_FRIEND_NEARBY, type);
    }

    /**
     * Shared by all five invite buttons; the type argument is the only thing that tells them
     * apart.
     */
    private void addInvitePlatformStatistics(int type) {
        UmengStatistics.addStatisticEvent(UmengStatistics.ADD_FRIEND_INVITE_PLATFORM, type);
    }
}
