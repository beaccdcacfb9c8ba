/*
 * Takes app statistics events and handles them off the calling thread. It keeps an install-level
 * statistics id (ycid) obtained from an activation request, buffers ordinary and crash events in
 * system preferences, and uploads that buffer. onStatisticsEvent is the entry point: on
 * AsyncQueueExecutorWithHttp, the event type decides whether to activate, report a start or login,
 * or append to the buffer, and then whether to flush it. start and login collect a device profile,
 * call HttpStatisticsStore and return a result only on status 200. The disabled-event list,
 * reloaded after each successful start call in onStatisticsEvent, filters what is uploaded.
 */
package callara.client.android.library.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StartStatisticsResultBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.BaseStatistics;
import callara.client.android.library.statistics.CrashStatistics;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.library.statistics.NowUploadAllStatistics;
import callara.client.android.library.statistics.StartStatistics;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.store.remote.core.HttpStatisticsStore;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;

import java.util.ArrayList;
import java.util.List;

public class StatisticsController extends BaseControllers {
    /**
     * Buffer size at which ordinary events trigger an upload; other handled event types upload
     * regardless of count.
     */
    public final static int MAX_BUFFER_STATISTICS_COUNT = 5;

    public static StatisticsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final StatisticsController INSTANCE = new StatisticsController();
    }

    private StatisticsController() {
    }

    /**
     * Kept in memory only and empty until a start call succeeds in this process; until then no
     * event is filtered out. Each successful start replaces the whole list.
     */
    private List<Integer> mDisabledStatistics = new ArrayList<>();

    private HttpStatisticsStore mHttpStatisticsStore = new HttpStatisticsStore();

    /**
     * Null events and UmengStatistics are dropped at once; everything else is processed later on
     * the executor, so the caller never waits for I/O.
     */
    public void onStatisticsEvent(final BaseStatistics event) {
        if (event == null || (event instanceof UmengStatistics)) {
            return;
        }
        AsyncQueueExecutorWithHttp.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                LogUtils.d("statistics", "收到事件");
                // Any exception in the block is printed and swallowed, so a failure loses only
                // this pass, and the stored buffer stays for the next event.
                try {
                    // True forces the flush check below to upload whatever is buffered; only the
                    // YcStatistics branch leaves it false, so ordinary events wait for the size
                    // threshold.
                    boolean isAllUpload = false;
                    StatisticsListBean statisticssBean;
                    if (event instanceof NowUploadAllStatistics) {
                        isAllUpload = true;
                        LogUtils.d("statistics", "立即上传所有事件");
                    } else if (event instanceof StartStatistics) {
                        isAllUpload = true;
                        LogUtils.d("statistics", "启动事件");
                        long ycid = BaseApplication.appLike.getStatisticsId();
                        if (ycid == 0) {
                            LogUtils.d("statistics", "没有YCID,调用激活接口");
                            // The event's auto flag is passed through to the start request as is.
                            StartStatisticsResultBean startStatisticsResultBean = start(((StartStatistics) event).auto);

                            if (startStatisticsResultBean == null) {
                                LogUtils.d("statistics", "激活统计失败");
                                return;
                            }

                            ycid = startStatisticsResultBean.ycid;

                            // The disabled list is replaced, not merged, so a type the server
                            // re-enables becomes uploadable again.
                            mDisabledStatistics.clear();
                            mDisabledStatistics.addAll(startStatisticsResultBean.disabled);

                            // Persisting the id makes later events skip activation;
                            // getStatisticsId is expected to read this stored value.
                            SystemPreferencesStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);
                            LogUtils.d("statistics", "激活统计成功:" + ycid);
                        } else {
                            LogUtils.d("statistics", "有YCID,调用启动接口:" + ycid);
                            StartStatisticsResultBean startStatisticsResultBean = start(((StartStatistics) event).auto);
                            if (startStatisticsResultBean == null) {
                                LogUtils.d("statistics", "激活统计失败");
                                return;
                            }

                            mDisabledStatistics.clear();
                            mDisabledStatistics.addAll(startStatisticsResultBean.disabled);
                            LogUtils.d("statistics", "激活统计成功: " + ycid);
                        }
                    } else if (event instanceof LoginStatistics) {
                        isAllUpload = true;
                        long ycid = BaseApplication.appLike.getStatisticsId();
                        if (ycid > 0) {
                            LogUtils.d("statistics", "有YCID,调用登录接口");
                            LoginStatisticsResultBean loginStatisticsResultBean = login();
                            if (loginStatisticsResultBean == null) {
                                LogUtils.d("statistics", "登录统计失败:" + ycid);
                                return;
                            }
                            LogUtils.d("statistics", "登录统计成功:" + ycid);
                        } else {
                            LogUtils.d("statistics", "登录统计失败:没有YCID,无法调用登录接口");
                        }
                    } else if (event instanceof YcStatistics) {
                        LogUtils.d("statistics", "普通事件");

                        long ycid = BaseApplication.appLike.getStatisticsId();
                        if (ycid == 0) {
                            LogUtils.d("statistics", "没有YCID,调用激活接口:" + ycid);
                            StartStatisticsResultBean startStatisticsResultBean = start(false);

                            if (startStatisticsResultBean != null) {
                                ycid = startStatisticsResultBean.ycid;

                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(startStatisticsResultBean.disabled);

                                SystemPreferencesStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);
                            }
                        }

                        if (ycid > 0) {
                            YcStatistics ycStatistics = (YcStatistics) event;
                            // Copies the event into the upload format with code 10002, a count of
                            // 1, the event's own time, and the installation id.
                            StatisticsBean statisticsBean = new StatisticsBean();
                            statisticsBean.code = 10002;
                            statisticsBean.ycid = ycid;
                            statisticsBean.uid = ycStatistics.uid;
                            statisticsBean.eventCode = ycStatistics.eventCode;
                            statisticsBean.keyValues = ycStatistics.keyValues;
                            statisticsBean.eventNum = 1;
                            statisticsBean.time = ycStatistics.time;
                            statisticsBean.openUuid = BaseApplication.appLike.getInstallationId();
                            statisticsBean.appId = 1;

                            // Reads the buffer, appends to it and writes it back; a missing buffer
                            // or a null list starts a fresh one.
                            statisticssBean = SystemPreferencesStore.getInstance().getStatistics(BaseApplication.app);
                            if (statisticssBean == null) {
                                statisticssBean = new StatisticsListBean();
                            }
                            if (statisticssBean.datas == null) {
                                statisticssBean.datas = new ArrayList<>(1);
                            }

                            LogUtils.d("statistics", "保存普通事件到文件");
                            statisticssBean.datas.add(statisticsBean);

                            SystemPreferencesStore.getInstance().saveStatistics(BaseApplication.app, statisticssBean);
                        }
                    } else if (event instanceof CrashStatistics) {
                        isAllUpload = true;
                        LogUtils.d("statistics", "错误事件");

                        long ycid = BaseApplication.appLike.getStatisticsId();
                        if (ycid == 0) {
                            LogUtils.d("statistics", "没有YCID,调用激活接口:" + ycid);
                            StartStatisticsResultBean startStatisticsResultBean = start(false);

                            if (startStatisticsResultBean != null) {
                                ycid = startStatisticsResultBean.ycid;

                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(startStatisticsResultBean.disabled);

                                SystemPreferencesStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);
                            }
                        }

                        if (ycid > 0) {
                            CrashStatistics crashStatistics = (CrashStatistics) event;
                            StatisticsBean statisticsBean = new StatisticsBean();
                            statisticsBean.code = 10003;
                            statisticsBean.ycid = BaseApplication.appLike.getStatisticsId();
                            statisticsBean.uid = crashStatistics.uid;
                            statisticsBean.plat = 1;
                            statisticsBean.packetId = BaseApplication.appLike.getPackageChannel().channelCode;
                            statisticsBean.appVersion = 440;
                            statisticsBean.time = crashStatistics.time;
                            statisticsBean.openUuid = BaseApplication.appLike.getInstallationId();
                            statisticsBean.describ = crashStatistics.describ;
                            statisticsBean.trace = crashStatistics.trace;
                            statisticsBean.title = crashStatistics.title;

                            statisticssBean = SystemPreferencesStore.getInstance().getStatistics(BaseApplication.app);
                            if (statisticssBean == null) {
                                statisticssBean = new StatisticsListBean();
                            }
                            if (statisticssBean.datas == null) {
                                statisticssBean.datas = new ArrayList<>(1);
                            }

                            LogUtils.d("statistics", "保存错误事件到文件");
                            statisticssBean.datas.add(statisticsBean);

                            SystemPreferencesStore.getInstance().saveStatistics(BaseApplication.app, statisticssBean);
                        }
                    }
                    // The buffer is reloaded so this check sees what any branch above just saved.
                    // Example: with four events buffered, a fifth ordinary event makes the size 5
                    // and it uploads, while a third event (size 3) returns here; a start, login or
                    // crash event uploads even a single buffered item.
                    statisticssBean = SystemPreferencesStore.getInstance().getStatistics(BaseApplication.app);
                    if (statisticssBean == null || statisticssBean.datas == null || !(isAllUpload || statisticssBean.datas.size() >= MAX_BUFFER_STATISTICS_COUNT)) {
                        LogUtils.d("statistics", "缓存文件中没有事件或者事件数不足以触发立即上传");
                        return;
                    }

                    LogUtils.d("statistics", "上传缓存文件中的所有事件");

                    // One buffered event goes through postSingle and any other count through
                    // postMultil; an empty list still takes the multi path and ends with nothing
                    // to send.
                    if (statisticssBean.datas.size() == 1) {
                        StatisticsBean statisticsBean = statisticssBean.datas.get(0);
                        // Filtering is by eventId against the server-supplied disabled list.
                        if (!mDisabledStatistics.contains(statisticsBean.eventId)) {
                            LogUtils.d("statistics", "经过过滤后,只有一个事件上传");

                            if (mHttpStatisticsStore.postSingle(statisticsBean)) {
                                LogUtils.d("statistics", "事件上传完成");
                                // A successful upload clears the whole buffer, filtered events
                                // included; a failed one leaves it intact to retry on a later
                                // event.
                                SystemPreferencesStore.getInstance().clearStatistics(BaseApplication.app);
                            } else {
                                LogUtils.d("statistics", "事件上传失败");
                            }
                        } else {
                            LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
                        }
                    } else {

                        List<StatisticsBean> statisticssBeans = new ArrayList<>(10);
                        for (StatisticsBean statisticsBean : statisticssBean.datas) {
                            if (!mDisabledStatistics.contains(statisticsBean.eventId)) {
                                statisticssBeans.add(statisticsBean);
                            }
                        }

                        // If every buffered event is disabled, nothing is sent and the buffer is
                        // not cleared.
                        if (!statisticssBeans.isEmpty()) {
                            StatisticsListBean statisticsListBean = new StatisticsListBean();
                            statisticsListBean.datas = statisticssBeans;

                            LogUtils.d("statistics", "经过过滤后,有" + statisticssBeans.size() + "个事件上传");

                            if (mHttpStatisticsStore.postMultil(statisticsListBean)) {
                                LogUtils.d("statistics", "事件上传完成");
                                SystemPreferencesStore.getInstance().clearStatistics(BaseApplication.app);
                            } else {
                                LogUtils.d("statistics", "事件上传失败");
                            }
                        } else {
                            LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //激活
    private StartStatisticsResultBean start(boolean auto) {
        try {
            // A ycid of 0 goes out as is on first activation; the same method is used when an id
            // already exists.
            long ycId = BaseApplication.appLike.getStatisticsId();
            String mac = DeviceUtils.getMac(BaseApplication.app);
            int plat = 1;
            String osVersion = AndroidUtils.getPlatformVersion();
            String language = DeviceUtils.getLanguage(BaseApplication.app);
            String deviceName = DeviceUtils.getDeviceModel();
            String dpi = ScreenUtils.getScreenSize(BaseApplication.app);
            String net = String.valueOf(NetworkUtils.getNetworkType(BaseApplication.app));
            int packetId = BaseApplication.appLike.getPackageChannel().channelCode;
            int appVersion = 440;
            String openUuid = BaseApplication.appLike.getInstallationId();
            String imsi = DeviceUtils.getIMSI(BaseApplication.app);
            String carrier = NetworkUtils.getSimOperatorInfo(BaseApplication.app);
            // Assumes AccountManager always returns a login account; an exception here makes start
            // return null.
            long uid = AccountManager.getInstance().getLoginAccount().getUid();
            long cityId = 0;
            // cityId stays 0 when no location has been recorded yet.
            ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
            if (clientLocation != null) {
                cityId = ClientLocationStore.getInstance().getLastClientLocation().getCityId();
            }
            // Reports the heap limit in megabytes: the large-heap class when the app's manifest
            // flags request a large heap, otherwise the standard memory class.
            ActivityManager am = (ActivityManager) BaseApplication.getService(BaseApplication.app, Context.ACTIVITY_SERVICE);
            int ram = am.getMemoryClass();
            if ((BaseApplication.app.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                ram = am.getLargeMemoryClass();
            }
            int buildCode = BaseApplication.appLike.getBuildCode();
            StartStatisticsResultBean startStatisticsResultBean = mHttpStatisticsStore.start(ycId, mac, plat, osVersion, language, deviceName, dpi, net, packetId, appVersion, openUuid, imsi, carrier, uid, cityId, ram, buildCode, auto);
            if (startStatisticsResultBean != null && startStatisticsResultBean.status == 200) {
                return startStatisticsResultBean;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    //登录统计
    private LoginStatisticsResultBean login() {
        // Builds the same device profile as start, minus the auto flag, and posts it as a login;
        // it returns non-null only on status 200, and any exception yields null.
        try {
            long ycId = BaseApplication.appLike.getStatisticsId();
            String mac = DeviceUtils.getMac(BaseApplication.app);
            int plat = 1;
            String osVersion = AndroidUtils.getPlatformVersion();
            String language = DeviceUtils.getLanguage(BaseApplication.app);
            String deviceName = DeviceUtils.getDeviceModel();
            String dpi = ScreenUtils.getScreenSize(BaseApplication.app);
            String net = String.valueOf(NetworkUtils.getNetworkType(BaseApplication.app));
            int packetId = BaseApplication.appLike.getPackageChannel().channelCode;
            int appVersion = 440;
            String openUuid = BaseApplication.appLike.getInstallationId();
            String imsi = DeviceUtils.getIMSI(BaseApplication.app);
            String carrier = NetworkUtils.getSimOperatorInfo(BaseApplication.app);
            long uid = AccountManager.getInstance().getLoginAccount().getUid();
            long cityId = 0;
            ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
            if (clientLocation != null) {
                cityId = ClientLocationStore.getInstance().getLastClientLocation().getCityId();
            }
            ActivityManager am = (ActivityManager) BaseApplication.getService(BaseApplication.app, Context.ACTIVITY_SERVICE);
            int ram = am.getMemoryClass();
            if ((BaseApplication.app.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                ram = am.getLargeMemoryClass();
            }
            int buildCode = BaseApplication.appLike.getBuildCode();
            LoginStatisticsResultBean loginStatisticsResultBean = mHttpStatisticsStore.login(ycId, mac, plat, osVersion, language, deviceName, dpi, net, packetId, appVersion, openUuid, imsi, carrier, uid, cityId, ram, buildCode);
            if (loginStatisticsResultBean != null && loginStatisticsResultBean.status == 200) {
                return loginStatisticsResultBean;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
