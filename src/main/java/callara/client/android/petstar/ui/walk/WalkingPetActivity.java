/*
 * Runs an in-progress pet walk screen: it starts either from a chosen pet list or from a cached
 * WalkBean, and finishes at once if it gets neither. onSafeCreate builds the views, then
 * onSafePostCreate adds the map fragment and calls initData, which starts or resumes the walk
 * through WalkPetManager with locationCallback. Location fixes update the map and distance, and
 * location errors may raise the weak-GPS banner. While resumed, a one-second Timer refreshes the
 * elapsed time and ends the walk after two hours. Photos taken with the camera are stored as walk
 * locations and feed the sliding amusement panel.
 */
package callara.client.android.petstar.ui.walk;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 遛狗
 */
public class WalkingPetActivity extends PetstarActivity {

    /**
     * arguments 选择遛狗的狗
     */
    public static final String PETS = "pets";

    /**
     * 恢复主界面缓存
     */
    public static final String WALKPET_CACHE = "walkPetCacheBean";

    /**
     * UI
     */
    private static final int TRANSLATE_DURATION = 300;

    /**
     * Created lazily by switchToWalkingAmusementFragment, so it stays null until the user first
     * opens amusement mode; every use checks for null.
     */
    private WalkingPetAmusementFragment mWalkingPetAmusementFragment;
    private WalkingPetMapFragment mWalkingMapFragment;

    private TitleBar mTitleBar;

    /**
     * Container of the amusement fragment, shown and hidden with a horizontal slide over the map.
     */
    private View mWalkingAmusementFragmentContent;

    private TextView mTimeView;
    private TextView mDistanceView;

    private List<PetBean> mPetList;
    /**
     * Wall-clock millis when the walk began; the timer shows now minus this value, and it is saved
     * in the instance state so a recreated activity keeps counting from the same moment.
     */
    private long mStartTime;

    /**
     * Non-null only between onSafeResume and onSafePause; queued UI updates check it for null so
     * they stop once the activity is paused.
     */
    private Timer mTimer;

    /** GPS 信号弱 */
    private View mGpsWeakTip;

    /**
     * Set when resuming a cached walk, and replaced by the manager's updated bean after each
     * photo.
     */
    private WalkBean mWalkPetCacheBean;

    /**
     * Entry point for a new walk with the chosen pets; the list must be Serializable at runtime to
     * travel in the Intent.
     */
    public static void launch(Activity activity, List<PetBean> list) {
        if (activity != null) {
            UmengStatistics.addStatisticEvent(UmengStatistics.WALK_CHOOSE_PET);
            activity.startActivity(new Intent(activity, WalkingPetActivity.class)
                    .putExtra(PETS, (Serializable) list));
        }
    }

    /**
     * Entry point for resuming a stored walk; initData later reads its pets, start time and
     * distance.
     */
    public static void launch(Activity activity, WalkBean walkPetCacheBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, WalkingPetActivity.class)
                    .putExtra(WALKPET_CACHE, walkPetCacheBean));
        }
    }

    /**
     * Needs at least one pet or a cached walk; with neither there is nothing to track, so it
     * finishes before inflating any layout.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        initArguments(savedInstanceState);
        if ((mPetList != null && !mPetList.isEmpty()) || mWalkPetCacheBean != null) {
            setContentView(R.layout.activity_walking_pet);
            initTitleBar();
            initView();
        } else {
            finish();
        }
    }

    /**
     * Saved state comes first, so values restored after recreation take the place of the original
     * Intent extras.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mStartTime = savedInstanceState.getLong("mStartTime", 0);
            mPetList = (List<PetBean>) savedInstanceState.getSerializable(PETS);
            mWalkPetCacheBean = (WalkBean) savedInstanceState.getSerializable(WALKPET_CACHE);
        } else {
            mPetList = (List<PetBean>) getIntent().getSerializableExtra(PETS);
            mWalkPetCacheBean = (WalkBean) getIntent().getSerializableExtra(WALKPET_CACHE);
        }
    }

    /**
     * Only non-null lists and beans are written, so a missing key reads back as null in
     * initArguments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mStartTime", mStartTime);
        if (mPetList != null) {
            outState.putSerializable(PETS, (Serializable) mPetList);
        }
        if (mWalkPetCacheBean != null) {
            outState.putSerializable(WALKPET_CACHE, mWalkPetCacheBean);
        }
    }

    /**
     * Runs after onSafeCreate has set up the title bar and views, because
     * switchToWalkingMapFragment sets the title and initData writes to the distance view.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        System.gc();
        switchToWalkingMapFragment(false);
        initData();
    }

    public WalkBean getWalkPetCacheBean() {
        return mWalkPetCacheBean;
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                goBack();
                finish();
            }
        });
    }

    /**
     * The hint toast appears only until the manager records, per login account, that it has been
     * shown once; it also closes WalkNearListActivity if that screen is open.
     */
    private void goBack() {
        if (!WalkPetManager.getInstance().getBackWalkpetActivityFirst(getLoginAccount())) {
            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.back_from_walkpet_tip));
            WalkPetManager.getInstance().saveBackWalkpetActivityIsFirst(getLoginAccount());
        }
        ActivitiesHelper.getInstance().closeTarget(WalkNearListActivity.class);
    }

    /**
     * Runs the same goBack steps as the title-bar back button, so both exits behave alike.
     */
    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }

    /**
     * Creates the map fragment only once and then keeps it. With isAnimation false, as on first
     * load, only the title and fragment are set up. With true, the amusement panel is hidden,
     * slides out to the right and stops its animations.
     */
    public void switchToWalkingMapFragment(boolean isAnimation) {
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walking_pet));
        if (mWalkingMapFragment == null) {
            //只实例化一次地图
            mWalkingMapFragment = WalkingPetMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.walking_map, mWalkingMapFragment).commitAllowingStateLoss();
        }
        if (isAnimation) {
            // Visibility is set to GONE before the slide-out starts; fillAfter is false, so the
            // view's final state comes from this call and not from the animation.
            mWalkingAmusementFragmentContent.setVisibility(View.GONE);
            mWalkingAmusementFragmentContent.startAnimation(createTranslationAnimation(0, 1, 0, 0));
            if (mWalkingPetAmusementFragment != null) {
                mWalkingPetAmusementFragment.stopAnimation();
            }
        }
    }

    /**
     * The first call adds the fragment; later calls restart its scrolling and background
     * animation, since switching back to the map stopped them.
     */
    public void switchToWalkingAmusementFragment() {
        UmengStatistics.addStatisticEvent(34025008);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.amusement_mode));
        if (mWalkingPetAmusementFragment == null) {
            mWalkingPetAmusementFragment = WalkingPetAmusementFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.walking_amusement, mWalkingPetAmusementFragment)
                    .commitAllowingStateLoss();
        } else {
            mWalkingPetAmusementFragment.startAnimation();
        }
        mWalkingAmusementFragmentContent.setVisibility(View.VISIBLE);
        // From-X 1 and to-X 0 are fractions of the panel's own width, so it slides in from one
        // full width to the right.
        mWalkingAmusementFragmentContent.startAnimation(createTranslationAnimation(1, 0, 0, 0));
    }

    /**
     * Uses RELATIVE_TO_SELF, so every value is a fraction of the animated view's size: (0, 1, 0,
     * 0) moves it right by its full width over 300 ms. With fillAfter false, the view returns to
     * its layout position when the animation ends.
     */
    public Animation createTranslationAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue) {
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue,
                Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
        an.setDuration(TRANSLATE_DURATION);
        an.setFillAfter(false);
        return an;
    }

    private void initView() {
        mWalkingAmusementFragmentContent = findViewById(R.id.walking_amusement);
        mTimeView = (TextView) findViewById(R.id.time);
        mDistanceView = (TextView) findViewById(R.id.distance);

        View endView = findViewById(R.id.end);
        endView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                showStopDialog();
            }
        });

        View cameraView = findViewById(R.id.camera);
        cameraView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                UmengStatistics.addStatisticEvent(UmengStatistics.WALK_PET_CAMERA);
                // Reads the image count from the manager's live walk bean rather than
                // mWalkPetCacheBean, because the manager holds the photos added so far.
                WalkBean cacheBean = WalkPetManager.getInstance()
                        .getWalkingCacheBean(getLoginAccount());
                // Caps a walk at nine photos: with nine or more the camera is not opened and a
                // toast explains the limit.
                if (cacheBean.getImageUrls().size() >= 9) {
                    ToastUtils.show(getActivity(),
                            PetStringUtil.getString(R.string.walking_pet_picture_more_tip));
                } else {
                    getPickerModule().launchTakePictureForResult();
                }
            }
        });

        mGpsWeakTip = findViewById(R.id.gps_weak_tip);
    }

    /**
     * Each photo is tied to the last known location, so without a fix the photo is dropped and a
     * failure toast is shown.
     */
    @Override
    public void onPickerImage(Uri photoUri) {
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng == null) {
            ToastUtils.show(getActivity(),
                            PetStringUtil.getString(R.string.walking_pet_fail_tip));
            return;
        }
        WalkBean cacheBean = WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount());
        if (cacheBean != null) {
            // The manager stores the photo with the current position and returns the updated walk,
            // which becomes the activity's cached bean.
            mWalkPetCacheBean = WalkPetManager.getInstance().addNewLocation(getLoginAccount(),
                    clientLatLng, photoUri);
            // When the list holds exactly one image, the map fragment is told to show its entry to
            // amusement mode, since that mode has something to display from the first photo on.
            if (mWalkingMapFragment != null && cacheBean.getImageUrls().size() == 1) {
                mWalkingMapFragment.showGotoAmusementView();
            }
        } else {
            return;
        }

        // The amusement fragment rebuilds its pager from the bean so the new photo appears, but
        // only if that fragment was ever created.
        if (mWalkingPetAmusementFragment != null) {
            mWalkingPetAmusementFragment.updataView(cacheBean);
        }
    }

    /**
     * The confirm button stops tracking and finishes the screen. Walks that WalkPetManager judges
     * valid go on to the track screen, while others have their stored data cleared. The cancel
     * button only records a statistic event, with 1 where confirm records 2.
     */
    private void showStopDialog() {
        getDialogModule().showTwoButtonDialog(null,
                PetStringUtil.getString(R.string.stop_walk_dialog_title),
                PetStringUtil.getString(R.string.stop_walk_dialog_tip2),
                PetStringUtil.getString(R.string.stop_walk_dialog_tip), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.WALK_STOP_TRACK, 2);
                        WalkBean cacheBean = WalkPetManager.getInstance().stopWalk(
                                getLoginAccount());
                        if (cacheBean != null) {
                            if (WalkPetManager.getInstance().isValidWalk(cacheBean)) {
                                WalkTrackActivity.launchToFinish(getActivity(), cacheBean);
                            } else {
                                WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                            }
                        }
                        finish();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics
                                .addStatisticEvent(UmengStatistics.WALK_STOP_TRACK, 1);
                    }
                });
    }

    /**
     * Chooses among three start paths. A cached bean resumes with its pets, start time and
     * distance. A restored start time resumes when the manager still has a walking bean for the
     * account. Otherwise a new walk begins now. Both resume paths call continueStartWalk, and the
     * new-walk path calls startWalk, all with the same locationCallback.
     */
    private void initData() {
        if (mWalkPetCacheBean != null) {
            mPetList = mWalkPetCacheBean.pets;
            mStartTime = mWalkPetCacheBean.startTime;
            mDistanceView.setText(mWalkPetCacheBean.walkDistance + "m");
            WalkPetManager.getInstance().continueStartWalk(getLoginAccount(), locationCallback);
        } else if (mStartTime != 0
                && WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount()) != null) {
            WalkPetManager.getInstance().continueStartWalk(getLoginAccount(), locationCallback);
        } else {
            mStartTime = System.currentTimeMillis();
            WalkPetManager.getInstance().startWalk(getLoginAccount(), mPetList, locationCallback);
        }
    }

    /**
     * When GPS is off, shows a dialog whose button opens the system location settings if some
     * activity can handle that Intent; otherwise it closes the dialog and shows a long toast.
     */
    private void checkIsOpenGPS() {
        if (!DeviceUtils.isOpenGPS(getActivity())) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getDialogModule()
                            .showTwoButtonDialog(
                                    null,
                                    PetStringUtil.getString(R.string.walk_pet_gps_dialog_title),
                                    PetStringUtil.getString(R.string.pet_text_195),
                                    PetStringUtil.getString(R.string.pet_text_802),
                                    false,
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                            Intent GPSIntent = IntentUtils.openGPS();
                                            if (IntentUtils.isIntentAvailable(getContext(),
                                                    GPSIntent)) {
                                                startActivity(GPSIntent);
                                            } else {
                                                getDialogModule().dismissDialog();
                                                ToastUtils
                                                        .show(getContext(),
                                                                PetStringUtil
                                                                        .getString(R.string.pet_text_1254),
                                                                Toast.LENGTH_LONG);
                                            }
                                        }
                                    }, null);
                }

            }, 500);
        }
    }

    /**
     * Slides the banner down by the height of the title bar plus the status bar over 300 ms, from
     * 0 to that offset.
     */
    private void showGpsWeakTip() {
        int titleBarHeight = TitleBar.getTitleBarAndStatusBarHeight(this);
        ObjectAnimator.ofFloat(mGpsWeakTip, "translationY", 0f, titleBarHeight).setDuration(300)
                .start();
    }

    private void dismissGpsWeakTip() {
        // Animates back only when the banner is shown, so a location fix while it is hidden starts
        // no extra animation.
        if (mGpsWeakTip.getTranslationY() != 0) {
            int titleBarHeight = TitleBar.getTitleBarAndStatusBarHeight(this);
            ObjectAnimator.ofFloat(mGpsWeakTip, "translationY", titleBarHeight, 0f)
                    .setDuration(300).start();
        }
    }

    private WalkPetManager.LocationCallback locationCallback = new WalkPetManager.LocationCallback() {

        @Override
        public void onGetClientLocation(ClientLatLng clientLatLng, WalkBean walkBean) {
            // A fix with a walk bean redraws the map track, updates the distance in metres and
            // hides any weak-GPS banner.
            if (clientLatLng != null && walkBean != null) {
                if (mWalkingMapFragment != null) {
                    mWalkingMapFragment.updataView(walkBean);
                }
                mDistanceView.setText(walkBean.walkDistance + "m");
                dismissGpsWeakTip();
            }
        }

        @Override
        public void onGetClientLocationError(ClientException ex) {
            // Missing location permission gets a one-button dialog; an unsupported-location error
            // is ignored; any other error may mean a weak signal.
            if (ex instanceof LocationAccessException) {
                getDialogModule().showOneButtonDialog(
                        PetStringUtil.getString(R.string.not_access_location),
                        PetStringUtil.getString(R.string.pet_text_508), null);
            } else if (ex instanceof NoSupportLocationException) {
                // 无需做提示
            } else {
                // 20秒内没有走坐标改变转为GPS信号弱
                WalkBean walkBean = WalkPetManager.getInstance().getWalkingCacheBean(
                        getLoginAccount());
                // Shows the banner only when the walk has covered no distance and at least 20 000
                // ms have passed since it began. For example, an error 25 s in with distance 0
                // shows it, while one at 15 s or after any movement does not.
                if (walkBean != null
                        && walkBean.distance == 0
                        && System.currentTimeMillis() - walkBean.startTime >= 1000 * 20) {
                    showGpsWeakTip();
                }
            }
        }

        // Raised by WalkPetManager with the walk bean, and handled with the same dialog as the
        // two-hour timeout.
        @Override
        public void onExcessError(WalkBean walkBean) {
            showExcessDialog(walkBean);
        }
    };

    /**
     * Cancels the timer first so no further ticks are scheduled while the dialog is up. The dialog
     * cannot be dismissed without its button, which ends the walk the same way as the stop dialog.
     */
    private void showExcessDialog(final WalkBean walkBean) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        getDialogModule().showOneButtonDialog(
                PetStringUtil.getString(R.string.walk_pet_excess_dialog_title),
                PetStringUtil.getString(R.string.walk_pet_excess_dialog_positive), false,
                new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (walkBean != null) {
                            if (WalkPetManager.getInstance().isValidWalk(walkBean)) {
                                WalkTrackActivity.launchToFinish(getActivity(), walkBean);
                            } else {
                                WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                            }
                        }
                        finish();
                    }
                });
    }

    /**
     * Any previous timer is cancelled before a new one is made, so repeated resumes never leave
     * two timers running.
     */
    private void initTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask t = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on a background thread, so the views are updated through
                // runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Cancelling a Timer does not remove a Runnable already posted to the UI
                        // thread; onSafePause sets mTimer to null so such a late Runnable returns
                        // without touching views.
                        if (mTimer == null || getActivity() == null) {
                            return;
                        }
                        mTimeView.setText(PetTimeUtils.timeFormat8(System.currentTimeMillis()
                                - mStartTime));
                        // The limit is 2 × 60 × 60 × 1000 = 7 200 000 ms; after two hours tracking
                        // is released and the excess dialog ends the walk.
                        if (System.currentTimeMillis() - mStartTime > 2 * 60 * 60 * 1000) {
                            // 大于两个小时不能再走了 弹出框提示，走路结束
                            WalkPetManager.getInstance().release();
                            showExcessDialog(WalkPetManager.getInstance().getWalkingCacheBean(
                                    getLoginAccount()));
                        }
                    }
                });
            }
        };
        // The first tick comes 100 ms after resume so the time label fills in almost at once;
        // later ticks come every 1000 ms.
        mTimer.schedule(t, 100, 1000);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mTimer != null) {
            mTimer.cancel();
        }
        System.gc();
    }

    /**
     * Checks GPS again on every resume, so returning from the settings screen with GPS still off
     * shows the dialog again.
     */
    @Override
    public void onSafeResume() {
        super.onSafeResume();
        checkIsOpenGPS();
        initTimer();
    }

    /**
     * Stops the clock while the screen is not visible; onSafeResume restarts it from mStartTime,
     * so the shown time still counts paused periods.
     */
    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
