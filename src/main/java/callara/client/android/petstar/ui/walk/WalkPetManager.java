/*
 * Runs the single in-memory walk session: startWalk or continueStartWalk sets the cached WalkBean
 * and callback, then starts periodic location requests whose fixes flow through addNewLocation.
 * Each accepted fix updates the cached bean, saves it as JSON in the "walk_pet" preferences under
 * a per-account key, and is reported to the LocationCallback. stopWalk marks the record stopped
 * and saves it, and finishWalk sends it to the server and clears the saved copy on success.
 * gotoWalkPet reads the same cached or saved record to decide whether to resume, offer to finish,
 * or discard a previous walk. All of this shares mCacheBean and mClientLocationManager, which
 * release resets.
 */
package callara.client.android.petstar.ui.walk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMapUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.WalkPetFinishEvent;
import callara.client.android.library.events.WalkPetStartEvent;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.http.bean.WalkOpenResultBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationManager;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StartActivitysUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 打点遛宠由这个manager处理
 */
public class WalkPetManager {

    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
     */
    public final static long MAX_WALK_TIME = 2 * 60 * 60 * 1000;//2小时
    /**
     * Distance limits are in meters, the unit AMapUtils.calculateLineDistance returns, and they
     * are compared against the bean's walkDistance.
     */
    public final static int MAX_WALK_DISTANCE = 8000;
    public final static int MIN_WALK_DISTANCE = 10;
    /**
     * 10 m/s is 36 km/h; faster moves between fixes count as bad readings.
     */
    public final static int MAX_SPEED = 10;  //最大速度10m/s
    private ClientLocationManager mClientLocationManager;
    private LocationCallback mCallback;

    /**
     * Prefix of the preferences key; the account uid is appended, so each account keeps one saved
     * walk.
     */
    public final static String KEY_Preferences = "WalkPetColseBean_";

    /**
     * Result of finishWalk: onSuccess gets the server's WalkBean after the saved record is
     * cleared, and onFail runs on a controller error while the saved record is kept.
     */
    interface FinishWalkCallback {

        void onSuccess(WalkBean bean);

        void onFail();

    }

    /**
     * Holder-class singleton: INSTANCE is built when getInstance first loads this class, and JVM
     * class initialization makes it happen once.
     */
    private static class SingletonHolder{
        public static final WalkPetManager INSTANCE = new WalkPetManager();
    }

    public static WalkPetManager getInstance(){
        return WalkPetManager.SingletonHolder.INSTANCE;
    }

    private WalkPetManager(){
    }

    /**
     * A new bean replaces any cached one, but nothing is saved until the first accepted location.
     * mCallback is set before requesting locations so the first fix can reach it.
     */
    public void startWalk(final Account account, final List<PetBean> pets, LocationCallback callback) {
        mCacheBean = new WalkBean();
        mCacheBean.pets = pets;
        mCacheBean.user = account.makeUserBean();
        mCacheBean.startTime = System.currentTimeMillis();
        mCallback = callback;
        walkOpen(account, pets);
        requestLocationIntervalTime(account);
    }

    /**
     * Resumes from memory or from the saved record without calling walkOpen again. If neither
     * exists, mCacheBean stays null and addNewLocation ignores every fix.
     */
    public void continueStartWalk(final Account account, LocationCallback callback) {
        mCacheBean = getWalkingCacheBean(account);
        mCallback = callback;
        requestLocationIntervalTime(account);
    }


    /**
     * Fix interval in milliseconds, 30 s by default. It is a field of the singleton and release
     * does not reset it, so a value set by one walk carries into the next.
     */
    private long mTimeInterval = 30 * 1000;

    /**
     * Tells the server which pets are walking. WalkPetStartEvent is posted only from onNext, so a
     * failed open posts nothing.
     */
    private void walkOpen(Account account, final List<PetBean> pets) {
        List<Long> ids = new ArrayList<>();
        for (PetBean pet : pets) {
            ids.add(pet.id);
        }
        WalkPetController.getInstance().walkOpen(account, ids, new Listener<WalkOpenResultBean>() {
            @Override
            public void onNext(Controller controller, WalkOpenResultBean result) {
                super.onNext(controller, result);
                // For example 60 becomes 60,000 ms. If this response arrives after
                // requestLocationIntervalTime has already run, that request used the earlier
                // interval.
                if(result.timeInterval > 0){// 单位是秒 转为毫秒
                    mTimeInterval = result.timeInterval * 1000;
                }
                EventBusUtil.getInstance().getCommonEventBus().post(new WalkPetStartEvent());
            }
        });
    }

    /**
     * Walk time is fixed as now minus startTime, then the stopped bean is saved so gotoWalkPet can
     * later offer to finish it. release drops the memory copy, so the returned bean is the
     * caller's only in-memory reference.
     */
    public WalkBean stopWalk(final Account account) {
        final WalkBean bean = getWalkingCacheBean(account);
        if(bean == null){
            release();
        }else {
            bean.walkTime = System.currentTimeMillis() - bean.startTime;
            bean.setIsStop(true);
            saveLastWalkPetBean(account, bean);
            release();
        }
        return bean;
    }

    /**
     * A null bean does nothing and the callback is never called.
     */
    public void finishWalk(final Account account, final WalkBean bean, final FinishWalkCallback callback) {
        if (bean != null) {
            WalkPetController.getInstance().walkClose(account, bean, bean.localImageurl, new Listener<WalkBean>() {
                @Override
                public void onNext(Controller controller, WalkBean result) {
                    super.onNext(controller, result);
                    // clearLastWalkPetBean also calls release, so the session is fully reset
                    // before listeners are told the walk finished.
                    clearLastWalkPetBean(account);
                    EventBusUtil.getInstance().getCommonEventBus().post(new WalkPetFinishEvent(result));
                    if(callback != null){
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    super.onError(controller, exception);
                    if(callback != null){
                        callback.onFail();
                    }
                }
            });
        }
    }

    private WalkBean mCacheBean;

    /**
     * 获取缓存在内存表和文件中的最新的对象，优先获取内存中的对象
     */
    public WalkBean getWalkingCacheBean(Account account) {
        // The memory copy wins over the preferences. On a miss, the saved record is loaded and
        // cached, and the result is null when nothing is saved.
        if(mCacheBean != null){
            return mCacheBean;
        }else {
            mCacheBean = getLastWalkPetBean(account);
            return mCacheBean;
        }
    }

    /**
     * @return 有效遛宠
     */
    public boolean isValidWalk(WalkBean bean) {
        if (bean == null) {
            return false;
        }
        // Strictly greater: a walk of exactly 10 m is not valid.
        return bean.walkDistance > MIN_WALK_DISTANCE;
    }


    /**
     * @return true 非停止【可继续】遛宠，其它情况 false
     */
    public boolean isValidWalking(WalkBean bean, ClientLatLng lastLatLng) {
        // Decides whether a cached walk can be resumed, using the last known device position. For
        // example, if startTime is 7,200,001 ms ago the check on 185 fails.
        if (lastLatLng == null) {
            return false;
        }
        if (bean == null) {
            return false;
        }
        if (bean.isStop()) {
            return false;
        }
        if (System.currentTimeMillis() - bean.startTime > MAX_WALK_TIME) {//超过2小时停止打点
            return false;
        }
        // Speed and distance checks only run once a point has been added (lastAddTime > 0).
        if(bean.lastAddTime > 0){
            float distance = AMapUtils.calculateLineDistance(bean.getLatLng(), lastLatLng.getLatLng());
            // Whole seconds by integer division, so anything under 2,000 ms gives time <= 1 and
            // skips the speed check.
            long time = (System.currentTimeMillis() - bean.lastAddTime) / 1000;
            if (time > 1) {
                float speed = distance / time;
                //第一个点速度为0 超过速度限制停止遛宠
                if ((bean.lat > 0 || bean.lng > 0) && speed >= MAX_SPEED) {
                    return false;
                }
            }

            // Counts the gap to the current position: 7,990 m walked plus 20 m gives 8,010 >
            // 8,000, so the walk can't resume.
            if(bean.walkDistance + distance > MAX_WALK_DISTANCE){
                return false;
            }
        }
        return true;
    }

    /**
     * Clears only memory and the location updates; the saved preferences record is left as is.
     */
    public void release(){
        mCacheBean = null;
        if (mClientLocationManager != null) {
            mClientLocationManager.release();
            mClientLocationManager = null;
        }
    }

    public void clearLastWalkPetBean(Account account) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "walk_pet");
        // Stores an empty value, which getLastWalkPetBean reads as no record.
        helper.saveOrUpdate(KEY_Preferences + account.getUid(), "");
        release();
    }

    private WalkBean getLastWalkPetBean(Account account) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "walk_pet");
        String json = helper.getString(KEY_Preferences + account.getUid());
        // Empty or missing JSON gives null. Otherwise GsonUtils turns it back into a WalkBean.
        if (!TextUtils.isEmpty(json)) {
            return GsonUtils.getInstance().parseIfNull(WalkBean.class, json);
        }
        return null;
    }

    /**
     * 保存遛宠记录
     */
    public void saveLastWalkPetBean(Account account, WalkBean bean) {
        String value = GsonUtils.getInstance().parseIfNull(bean);
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "walk_pet");
        helper.saveOrUpdate(KEY_Preferences + account.getUid(), value);
        LogUtils.i("WalkPetManager", "保存了一次打点记录");
    }

    public boolean getBackWalkpetActivityFirst(Account account){
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "walk_pet");
        // Per-account flag, written only as true by saveBackWalkpetActivityIsFirst.
        return helper.getBoolean("BackWalkpetActivityFirst_" + account.getUid());
    }

    public void saveBackWalkpetActivityIsFirst(Account account){
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "walk_pet");
        helper.saveOrUpdate("BackWalkpetActivityFirst_" + account.getUid(), true);
    }

    /**
     * Only called from addNewLocation after the point is added, so bean.lat and bean.lng are read
     * after addLocation has run for this fix.
     */
    private void addPicture(Account account, Uri mImageUri) {
        if (mImageUri == null) {
            return;
        }
        final WalkBean bean = getWalkingCacheBean(account);
        if (bean == null) {
            return;
        }
        final List<WalkpetImageUrlBean> mLocalPictures = bean.getImageUrls();
        WalkpetImageUrlBean urlBean = new WalkpetImageUrlBean();
        urlBean.setImage(mImageUri);
        urlBean.setLocation(bean.lat, bean.lng);
        // Inserted at index 0, so the newest picture is first in the list.
        mLocalPictures.add(0, urlBean);
        WalkPetController.getInstance().uploadImage(account, urlBean, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                // Saves again after the upload so the uploaded state is stored, but only while this
                // walk's record is still saved; on failure only the earlier save from
                // addNewLocation stays.
                WalkBean stored = getLastWalkPetBean(account);
                // startTime identifies the walk. A cleared record or a record from a newly started
                // walk fails this test, so a late upload can't overwrite it.
                if (stored == null || stored.startTime != bean.startTime) {
                    return;
                }
                saveLastWalkPetBean(account, bean);
                LogUtils.i("WalkPetManager", "上传一张图片成功，保存到文件");
            }
        });
    }


    public WalkBean addNewLocation(Account account, final ClientLatLng latLng) {
        return addNewLocation(account, latLng, null);
    }

    /**
     * 缓存经纬度在本地，速度超过限制的点不做处理，
     * 直到下次获取到正常的经纬度，会将两个点之间连起来处理
     */
    public WalkBean addNewLocation(Account account, final ClientLatLng latLng, Uri imageUri) {
        // Fixes are ignored unless a walk is cached, started and not stopped; the cache is then
        // returned unchanged, possibly null.
        if (mCacheBean != null && mCacheBean.startTime > 0 && !mCacheBean.isStop()) {
            // Checks the stored totals before this fix updates them. stopWalk calls release, which
            // sets mCacheBean to null, so null is returned here.
            if (mCacheBean.walkTime > MAX_WALK_TIME || mCacheBean.walkDistance > MAX_WALK_DISTANCE) {//超过2小时或者8000的时候停止打点
                if (mCallback != null) {
                    mCallback.onExcessError(mCacheBean);
                }
                stopWalk(account);
                return mCacheBean;
            }
            mCacheBean.updataWalkTime();
            float distance;
            boolean isNormal = true;    //是否是正常的数据，根据速度判断
            long time = (System.currentTimeMillis() - mCacheBean.lastAddTime) / 1000;
            // The first fix has no stored position and adds no distance. A gap of 1 s or less also
            // skips the check and adds nothing.
            if (mCacheBean.lat > 0 && mCacheBean.lng > 0 && time > 1) {
                distance = AMapUtils.calculateLineDistance(mCacheBean.getLatLng(), latLng.getLatLng());
                LogUtils.i("WalkPetManager", "------------------time= " + time + "    " + System.currentTimeMillis());
                float speed = distance / time;
                LogUtils.i("WalkPetManager", "mCacheBean:  " + mCacheBean.lat + "----" + mCacheBean.lng
                        + "    distance=" + distance + "   speed = " + speed);
                // For example, 350 m in 30 s is about 11.7 m/s > 10, so the fix is rejected. This
                // method then leaves the bean's position alone, and the next good fix is measured
                // from the last accepted point.
                if (speed > MAX_SPEED) {
                    isNormal = false;
                } else {
                    mCacheBean.updataWalkDistance(distance);
                    LogUtils.i("WalkPetManager", "walkDistance:  " + mCacheBean.walkDistance);
                }
            }
            //正常才存储
            if (isNormal) {
                mCacheBean.addLocation(latLng.latitude, latLng.longitude);
                addPicture(account, imageUri);
                // Saving after every accepted fix lets continueStartWalk or gotoWalkPet recover
                // the walk from the preferences.
                saveLastWalkPetBean(account, mCacheBean);
                if (mCallback != null) {
                    if(latLng != null){
                        mCallback.onGetClientLocation(latLng, mCacheBean);
                    }
                }
            }
        }
        return mCacheBean;
    }


    /**
     * The manager and its listener are created once and reused until release. The listener keeps
     * the account passed on that first call. Each call requests updates again with the current
     * mTimeInterval.
     */
    private void requestLocationIntervalTime(final Account account) {
        if (mClientLocationManager == null) {
            mClientLocationManager = new ClientLocationManager(BaseApplication.app, new ClientLocationManager.ClientLocationListener() {
                @Override
                public void onSuccess(ClientLocationManager manager, ClientLatLng location) {
                    LogUtils.i("WalkPetManager", "onSuccess ClientLatLng:  " + location.latitude + "----" + location.longitude);
                    if(location != null){
                        addNewLocation(account, location);
                    }
                }

                @Override
                public void onSuccess(ClientLocationManager manager, ClientLocation location) {
                }

                @Override
                public void onError(ClientLocationManager manager, ClientException e) {
                    // An unsupported-location error is dropped without logging or telling the
                    // callback.
                    if(e instanceof NoSupportLocationException){
                        return;
                    }
                    LogUtils.i("WalkPetManager", "onError:  " + e.getDetail() + e.getMessage());
                    if (mCallback != null) {
                        mCallback.onGetClientLocationError(e);
                    }
                }
            });
        }
        mClientLocationManager.requestLocationIntervalTime(false, true, mTimeInterval);
    }


    /**
     * Routes to one of four outcomes. With no record or no pets, it opens the nearby list. A walk
     * that can resume opens WalkingPetActivity. A stopped walk over 10 m asks whether to finish
     * it. Anything else is cleared, then the nearby list opens.
     */
    public void gotoWalkPet(final PetstarActivity activity, final Account account){
        if(activity == null || activity.isDestroyedActivity()){
            return;
        }

        WalkBean bean = WalkPetManager.getInstance().getWalkingCacheBean(account);
        if(bean == null || bean.pets == null){
            WalkNearListActivity.launch(activity);
            return;
        }
        //未超过多少时间和距离，可以继续遛宠
        if(WalkPetManager.getInstance().isValidWalking(bean, ClientLocationStore.getInstance().getLastClientLatLng())){
            WalkingPetActivity.launch(activity, bean);
            //有有效的遛宠记录，提示结束上次遛宠
        }else if(WalkPetManager.getInstance().isValidWalk(bean)){
            showFinishLastWalkPetDialog(activity, account, bean);
        }else {
            //非正常走法
            WalkPetManager.getInstance().clearLastWalkPetBean(account);
            WalkNearListActivity.launch(activity);
        }
    }

    private void showFinishLastWalkPetDialog(final PetstarActivity activity, final Account account,
                                        final WalkBean bean) {
        // Any exception while showing the dialog is caught and only printed, so the user simply
        // sees no dialog.
        try {
            if(activity == null || activity.isDestroyedActivity()){
                return;
            }
            activity.getDialogModule().showTwoButtonDialog(null,
                    PetStringUtil.getString(R.string.finish_last_walk_pet_dialog_title),
                    PetStringUtil.getString(R.string.pet_text_11),
                    PetStringUtil.getString(R.string.pet_text_802),
                    false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                            // The two intents are queued in order, the nearby list and then the
                            // track screen that finishes this bean, so leaving the track screen
                            // returns to the list.
                            startActivitysUtil.addIntent(WalkNearListActivity.getLaunchIntent(activity));
                            startActivitysUtil.addIntent(WalkTrackActivity.getLaunchToFinishIntent(activity, bean));
                            startActivitysUtil.start(activity);
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Declining throws the old walk away for good: the saved record and
                            // memory state are cleared before the list opens.
                            WalkPetManager.getInstance().clearLastWalkPetBean(account);
                            WalkNearListActivity.launch(activity);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives events from the running walk. addNewLocation calls onExcessError and
     * onGetClientLocation, and the location listener calls onGetClientLocationError.
     */
    interface LocationCallback {

        /**
         * @param bean 超过规定的时间和距离，提醒后停止遛宠和打点
         */
        void onExcessError(WalkBean bean);


        void onGetClientLocation(ClientLatLng latLng, WalkBean bean);

        void onGetClientLocationError(ClientException e);
    }
}
