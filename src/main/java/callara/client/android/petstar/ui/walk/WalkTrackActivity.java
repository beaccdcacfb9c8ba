/*
 * Shows one walk's track: a header with the walker, distance, time and up to three pets, above a
 * map fragment that an amusement-mode fragment can slide over. onSafeCreate resolves the walk from
 * intent extras (walk id, serialized WalkBean, finish-flow flag) and builds the title bar and
 * views, then onSafePostCreate adds the map fragment and fills the header. getWalkInfo replaces
 * mWalkBean with cached or fetched data and refreshes the header and whichever fragments exist. In
 * the finish flow a progress dialog waits for stopWalk's callbacks, and finish() clears the
 * account's last walk. The walk's owner gets a share-or-delete menu; anyone else gets a share
 * button.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;

public class WalkTrackActivity extends PetstarActivity {

    public static final String WALK_ID = "walk_id";
    public static final String WALKBEAN = "walkBean";
    public static final String IS_TO_FINISH = "is_to_finish";
    /**
     * Slide animation length in milliseconds, used by createTranslationAnimation.
     */
    private static final int TRANSLATE_DURATION = 300;

    /**
     * Container of the amusement fragment; it is the view that is shown, hidden and slid, while
     * the map stays underneath.
     */
    private View mWalkTrackAmusementFragmentContent;
    private WalkTrackMapFragment mWalkTrackMapFragment;
    private WalkTrackAmusementFragment mWalkTrackAmusementFragment;

    private LoadingView mLoadingView;

    /**
     * Walk id used by getWalkInfo and the delete request; taken from the extra, else from the
     * bean, and replaced by stopWalk's result.
     */
    private long mWalkId;
    private WalkBean mWalkBean;

    private UserAvatarView mUserAvatarView;

    private TextView mDistanceView;
    private TextView mTimeView;
    private TextView mUserNameView;

    private FrescoImageView mPetIconView1;
    private FrescoImageView mPetIconView2;
    private FrescoImageView mPetIconView3;

    private TitleBar mTitleBar;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * True when opened through the finish entry points; it triggers the progress dialog in
     * initTitleBar, skips the loading state in initView and makes finish() clear the last walk.
     */
    private boolean mIsLaunchToFinish;

    /**
     * The most recent getWalkInfo request, kept so a new request or onSafeRelease can cancel it.
     */
    private Controller mLastController;

    /**
     * Builds the finish-flow intent without starting it, so the caller decides how to launch it;
     * it carries no WALK_ID, so onSafeCreate takes the id from the bean.
     */
    public static Intent getLaunchToFinishIntent(Activity activity, WalkBean walkBean) {
        return new Intent(activity, WalkTrackActivity.class)
                .putExtra(WALKBEAN, walkBean)
                .putExtra(IS_TO_FINISH, true);
    }

    /**
     * Does nothing when activity is null; otherwise starts the same finish-flow intent that
     * getLaunchToFinishIntent builds.
     */
    public static void launchToFinish(Activity activity, WalkBean walkBean) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, WalkTrackActivity.class)
        .putExtra(WALKBEAN, walkBean)
        .putExtra(IS_TO_FINISH, true));
    }

    /**
     * Opens an existing walk for viewing; a positive walkId wins over the bean's id in
     * onSafeCreate, and the bean may be null as long as walkId is positive.
     */
    public static void launchToDetail(Activity activity, long walkId, WalkBean walkBean) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, WalkTrackActivity.class)
        .putExtra(WALK_ID, walkId)
        .putExtra(WALKBEAN, walkBean)
        .putExtra(IS_TO_FINISH, false));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing WALK_ID reads as 0, which the checks below treat as no id.
        mWalkId = getIntent().getLongExtra(WALK_ID, 0);
        mWalkBean = (WalkBean) getIntent().getSerializableExtra(WALKBEAN);
        mIsLaunchToFinish = getIntent().getBooleanExtra(IS_TO_FINISH, false);
        // With neither a bean nor a positive id there is nothing to show, so the activity finishes
        // before setContentView and no view is ever set up. Example: no id extra and a bean whose
        // walkId is 42 gives mWalkId 42.
        if (mWalkBean == null && mWalkId <= 0) {
            finish();
            return;
        } else if (mWalkId <= 0 && mWalkBean != null) {
            mWalkId = mWalkBean.walkId;
        }

        setContentView(R.layout.activity_walk_track);

        // Runs after the extras are read because it checks the bean's owner and the finish flag,
        // and before initView.
        initTitleBar();

        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The map fragment is added without animation because the amusement container starts
        // hidden.
        switchToWalkTrackMapFragment(false);

        // Fills the header only from the bean passed in the intent; later data arrives through
        // getWalkInfo.
        setView();
    }

    public void switchToWalkTrackMapFragment(boolean isAnimation) {
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walk_track));
        mWalkTrackAmusementFragmentContent.setVisibility(View.GONE);
        // Recorded so share() builds links for the mode on screen.
        mShowType = 1;
        // The fragment is created and committed once; later calls only change the title,
        // visibility and animation. commitAllowingStateLoss lets the commit go through even after
        // the activity state was saved.
        if (mWalkTrackMapFragment == null) {
            mWalkTrackMapFragment = WalkTrackMapFragment.newInstance(mIsLaunchToFinish);
            getSupportFragmentManager().beginTransaction().replace(R.id.walk_track_map, mWalkTrackMapFragment).commitAllowingStateLoss();
        }

        if (isAnimation) {
            mWalkTrackAmusementFragmentContent.setVisibility(View.GONE);
            // Slides the container from its place to one own width to the right.
            mWalkTrackAmusementFragmentContent.startAnimation(createTranslationAnimation(0f, 1f , 0f, 0f));
        }
    }

    public void switchToWalkingAmusementFragment() {
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.amusement_mode));
        mWalkTrackAmusementFragmentContent.setVisibility(View.VISIBLE);
        mShowType = 2;

        // Created lazily on first entry into amusement mode, then reused on every later switch.
        if (mWalkTrackAmusementFragment == null) {
            mWalkTrackAmusementFragment = WalkTrackAmusementFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.walk_track_amusement, mWalkTrackAmusementFragment).commitAllowingStateLoss();
        }

        mWalkTrackAmusementFragmentContent.setVisibility(View.VISIBLE);
        // Slides the container in from one own width to the right back to its layout position.
        mWalkTrackAmusementFragmentContent.startAnimation(createTranslationAnimation(1f, 0f, 0f, 0f));
    }

    public Animation createTranslationAnimation(float fromXValue, float toXValue, float fromYValue,
                                               float toYValue) {
        // RELATIVE_TO_SELF makes each value a fraction of the view's own size, so 1f means a full
        // width; fillAfter false returns the view to its layout position when the animation ends.
        TranslateAnimation an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromXValue, TranslateAnimation.RELATIVE_TO_SELF, toXValue, TranslateAnimation.RELATIVE_TO_SELF, fromYValue,
                TranslateAnimation.RELATIVE_TO_SELF, toYValue);
        an.setDuration(TRANSLATE_DURATION);
        an.setFillAfter(false);
        return an;
    }


    private void share() {
        // Without a bean and its user there is no name or target id to share.
        if (mWalkBean == null || mWalkBean.user == null) {
            return;
        }

        String imageUrl = mWalkBean.imageUrl;
        String title = PetStringUtil.getString(R.string.third_share_share_walk_track_together);
        String content = String.format(PetStringUtil.getString(R.string.third_share_share_walk_track), mWalkBean.user.getDisplayName());

        // One builder is kept and reused; each call sets all platform parameters again, so a mode
        // switch between shares is picked up.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each platform gets its own link built from the walk id, the current mShowType and that
        // platform's source constant.
        mThirdShareBuilder.setWeiboParams(content, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(content, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mWalkBean.user.uid);
        // Completion and error are both counted, so the statistic records attempts, not only
        // successes.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {

            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareError(int position) {
                addShareStatisticsEvent(position);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Maps the panel position to the statistic value: 1 gives 3, 2 gives 1, 3 gives 2, 4 and 5
     * keep their own value. Example: position 2 records shareType 1; any other position leaves 0
     * and records nothing.
     */
    private void addShareStatisticsEvent(int position) {
        int shareType = 0;
        if (position == 1) {
            shareType = 3;
        } else if (position == 2) {
            shareType = 1;
        } else if (position == 3) {
            shareType = 2;
        } else if (position == 4) {
            shareType = 4;
        } else if (position == 5) {
            shareType = 5;
        }
        if (shareType > 0) {
            UmengStatistics.addStatisticEvent(UmengStatistics.WALK_SHARE, shareType);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walk_track));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

        // Chosen once at creation from the intent's bean; beans that getWalkInfo loads later do
        // not change the title bar's right view.
        if (mWalkBean != null && mWalkBean.user != null && mWalkBean.user.uid == getLoginAccount().getUid()) {
            mTitleBar.setRightView(R.drawable.selector_ic_more);
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    // The menu opens only when InterceptUtils.interceptVistor() returns false.
                    if (!InterceptUtils.interceptVistor()) {
                        showActionMenu();
                    }
                }
            });
        } else {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    share();
                }
            });
        }

        if (mIsLaunchToFinish) {
            // Stays up until stopWalk's success or failure callback dismisses it.
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
        }
    }

    private void showActionMenu() {
        if (mWalkBean == null || mWalkBean.user == null) {
            return;
        }

        String[] menuItems = {PetStringUtil.getString(R.string.pet_text_981), PetStringUtil.getString(R.string.pet_text_48)};
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(menuItems)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            share();
                        } else if(index == 1){
                            // The delete request is sent and the activity finishes right away
                            // without waiting for its result; only an error reaches the user, as a
                            // toast.
                            WalkPetController.getInstance().walkDelete(getLoginAccount(), mWalkId, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                            // Goes through the overridden finish(), so in the finish flow the last
                            // walk is cleared as well.
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * Safe to call again after a reload: every click listener below reads mWalkBean when clicked,
     * so it uses the newest bean. pets is read without a null check, so any bean with a user needs
     * a pet list.
     */
    private void setView() {
        if (mWalkBean == null || mWalkBean.user == null) {
            return;
        }

        mUserNameView.setText(mWalkBean.user.getDisplayName());
        // Caps the name at screen width minus 110 dp so it leaves room beside it in the header.
        mUserNameView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 110));
        ViewUtils.setRightDrawable(mUserNameView, mWalkBean.user.isBoy()? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        mUserAvatarView.showUser(mWalkBean.user);
        mUserAvatarView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UserSpaceActivity.launch(getActivity(), mWalkBean.user.uid, mWalkBean.user);
            }
        });
        mDistanceView.setText(LocationUtils.covertSelfDistance(mWalkBean.walkDistance));
        mTimeView.setText(PetTimeUtils.timeFormat8(mWalkBean.walkTime));
        // At most three pet icons are filled, each made visible only when that index exists; any
        // further pets are not shown.
        if (mWalkBean.pets.size() >= 1) {
            mPetIconView1.setVisibility(View.VISIBLE);
            mPetIconView1.setImageURI(mWalkBean.pets.get(0).getSmallIconUri());
            mPetIconView1.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    PetSpaceActivity.launch(getActivity(), mWalkBean.pets.get(0).id, mWalkBean.user.uid, mWalkBean.user);
                }
            });
        }

        if (mWalkBean.pets.size() >= 2) {
            mPetIconView2.setVisibility(View.VISIBLE);
            mPetIconView2.setImageURI(mWalkBean.pets.get(1).getSmallIconUri());
            mPetIconView2.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    PetSpaceActivity.launch(getActivity(), mWalkBean.pets.get(1).id, mWalkBean.user.uid, mWalkBean.user);
                }
            });
        }

        if (mWalkBean.pets.size() >= 3) {
            mPetIconView3.setVisibility(View.VISIBLE);
            mPetIconView3.setImageURI(mWalkBean.pets.get(2).getSmallIconUri());
            mPetIconView3.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    PetSpaceActivity.launch(getActivity(), mWalkBean.pets.get(2).id, mWalkBean.user.uid, mWalkBean.user);
                }
            });
        }
    }

    public WalkBean getWalkBean() {
        return mWalkBean;
    }

    /**
     * Only fragments already created are refreshed; the amusement fragment is handed the new bean,
     * while the map fragment only gets setPolyline().
     */
    private void updatafragment() {
        // 更新fragment
        if (mWalkTrackMapFragment != null) {
            mWalkTrackMapFragment.setPolyline();
        }

        if (mWalkTrackAmusementFragment != null) {
            mWalkTrackAmusementFragment.updataView(mWalkBean);
        }
    }

    /**
     * needCache is passed to the controller and reused unchanged by the refresh button, so a retry
     * repeats the same request.
     */
    public void getWalkInfo(final boolean needCache) {
        cancelController(mLastController);
        mLastController = WalkPetController.getInstance().getWalkInfo(getLoginAccount(), needCache, mWalkId, new Listener<WalkBean>() {
            @Override
            public void onCacheComplete(Controller controller, WalkBean result) {
                super.onCacheComplete(controller, result);
                mLoadingView.setLoading(false);
                mWalkBean = result;

                setView();
                updatafragment();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // No cached copy exists, so the loading state stays until onNext or onError.
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, WalkBean result) {
                super.onNext(controller, result);
                mLoadingView.setLoading(false);
                mWalkBean = result;

                setView();
                updatafragment();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // With nothing to draw, the whole loading view turns into a failure screen with a
                // refresh button; if a track is already shown it stays and only a toast reports
                // the error.
                if (mWalkBean == null || mWalkBean.getTrackLocationList().isEmpty()) {
                    mLoadingView.setLoadFailVisibleWithRefReshButton(PetStringUtil.getString(R.string.walk_track_loading_fail_tip));
                    mLoadingView.setBackgroundResource(R.drawable.walk_track_map_load_fail_bg);
                    mLoadingView.setRefreshButtonOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            getWalkInfo(needCache);
                        }
                    });
                } else {
                    ToastUtils.show(getActivity(), error.getDetail());
                }
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any pending walk request and frees the share panel when the activity is
        // released.
        cancelController(mLastController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    private void initView() {
        mWalkTrackAmusementFragmentContent = findViewById(R.id.walk_track_amusement);
        // Hidden at start so the map is shown first; the amusement switch reveals it.
        mWalkTrackAmusementFragmentContent.setVisibility(View.GONE);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // the finish flow draws the walk it holds and loads nothing, so nothing is loading
        if (mIsLaunchToFinish) mLoadingView.setLoading(false);

        mUserAvatarView = (UserAvatarView) findViewById(R.id.user_icon);

        mDistanceView = (TextView) findViewById(R.id.distance);
        mTimeView = (TextView) findViewById(R.id.time);
        mUserNameView = (TextView) findViewById(R.id.user_name);

        mPetIconView1 = (FrescoImageView) findViewById(R.id.pet_icon1);
        mPetIconView2 = (FrescoImageView) findViewById(R.id.pet_icon2);
        mPetIconView3 = (FrescoImageView) findViewById(R.id.pet_icon3);
    }

    private int mShowType = 1;// 1: track map, 2: amusement mode

    /**
     * Needs a non-null mWalkBean; the local image path is stored on the bean before it is handed
     * to WalkPetManager.
     */
    public void stopWalk(String localImageUrl) {
        mWalkBean.localImageurl = localImageUrl;
        WalkPetManager.getInstance().finishWalk(getLoginAccount(), mWalkBean, new WalkPetManager.FinishWalkCallback() {
            @Override
            public void onSuccess(WalkBean walkBean) {
                // The callback can arrive after the activity is gone, in which case nothing is
                // touched.
                if (isDestroyedActivity()) return;
                mWalkBean = walkBean;
                // The finished walk comes back with its own id, which later share links and
                // deletion then use.
                mWalkId = walkBean.walkId;
                getDialogModule().dismissDialog();
            }

            @Override
            public void onFail() {
                if (isDestroyedActivity()) return;
                getDialogModule().dismissDialog();
                showFailDialog();
            }
        });
    }

    @Override
    public void finish() {
        // Every exit in the finish flow, including back, delete and the failure dialog, passes
        // here and clears the account's last walk.
        if (mIsLaunchToFinish) {
            WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
        }
        super.finish();
    }

    private void showFailDialog() {
        // The first callback closes the activity, ending the flow through finish(); the second
        // shows the progress dialog again and retries stopWalk with the same local image path.
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.finish_walk_fail_dialog_title), PetStringUtil.getString(R.string.finish_walk_dialog_tip), PetStringUtil.getString(R.string.finish_walk_dialog_tip2),
                false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                stopWalk(mWalkBean.localImageurl);
            }
        });
    }
}
