/*
 * Sends statistics events to a remote endpoint. Each method turns its input into a JSON string
 * with GsonUtils, stamps it with the current time in milliseconds, and signs the body and time
 * through NativeLibUtil.sign3 using the application context. It then passes all three to a
 * StatisticsHttpProtocol obtained from HttpProtocolFactory. start and login build their beans from
 * separate device and user values, while postSingle and postMultil send beans the caller built and
 * report whether the reply status was 200. Any exception on the way is replaced by the default
 * ClientException from HttpExceptionFilter, so callers never see the underlying cause.
 */
package callara.client.android.library.store.remote.core;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LoginStatisticsBean;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StartStatisticsBean;
import callara.client.android.library.bean.StartStatisticsResultBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.bean.StatisticsResultBean;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.StatisticsHttpProtocol;
import callara.client.android.support.GsonUtils;

import dravidor.client.android.sign.NativeLibUtil;

public class HttpStatisticsStore {

    /**
     * Reports a start event. The bean's code and appId are fixed values, every other field copies
     * the matching argument, and the boolean auto is sent as a number.
     */
    public StartStatisticsResultBean start(long ycId, String mac, int plat, String osVersion,
                                           String language, String deviceName, String dpi,
                                           String net, int packetId, int appVersion, String openUuid,
                                           String imsi, String carrier, long uid, long cityId,
                                           int ram, int buildCode, boolean auto) throws ClientException {
        try {
            StartStatisticsBean body = new StartStatisticsBean();
            body.code = 10001;
            body.ycid = ycId;
            body.mac = mac;
            body.plat = plat;
            body.osVersion = osVersion;
            body.language = language;
            body.deviceName = deviceName;
            body.dpi = dpi;
            body.net = net;
            body.packetId = packetId;
            body.appVersion = appVersion;
            body.openUuid = openUuid;
            body.imsi = imsi;
            body.carrier = carrier;
            body.uid = uid;
            body.cityId = cityId;
            body.appId = 1;
            body.ram = ram;
            body.buildCode = buildCode;
            // auto is encoded as 1 when true and 2 when false, so this field never carries 0.
            body.auto = auto ? 1 : 2;

            String bodyString = GsonUtils.getInstance().parse(body);
            // The same timestamp goes into both the signed string and the request, so the two
            // always agree within one call.
            long time = System.currentTimeMillis();
            // The signed text is the JSON body, "@", the timestamp and "@" again; for a body of {}
            // at time 5 it is {}@5@.
            return HttpProtocolFactory.getInstance().newJsonConverterProtocol("http://stats.example", StatisticsHttpProtocol.class).start(bodyString, time, NativeLibUtil.getInstance().sign3(BaseApplication.app.getApplicationContext(), false, bodyString + "@" + time + "@", 2));
        } catch (Exception e) {
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }

    /**
     * Reports a login event with the same device fields as start, but with a different fixed code
     * and no auto flag.
     */
    public LoginStatisticsResultBean login(long ycId, String mac, int plat, String osVersion,
                                           String language, String deviceName, String dpi,
                                           String net, int packetId, int appVersion, String openUuid,
                                           String imsi, String carrier, long uid, long cityId,
                                           int ram, int buildCode) throws ClientException {
        try {
            LoginStatisticsBean body = new LoginStatisticsBean();
            body.code = 10004;
            body.ycid = ycId;
            body.mac = mac;
            body.plat = plat;
            body.osVersion = osVersion;
            body.language = language;
            body.deviceName = deviceName;
            body.dpi = dpi;
            body.net = net;
            body.packetId = packetId;
            body.appVersion = appVersion;
            body.openUuid = openUuid;
            body.imsi = imsi;
            body.carrier = carrier;
            body.uid = uid;
            body.cityId = cityId;
            body.appId = 1;
            body.ram = ram;
            body.buildCode = buildCode;

            String bodyString = GsonUtils.getInstance().parse(body);
            long time = System.currentTimeMillis();
            return HttpProtocolFactory.getInstance().newJsonConverterProtocol("http://stats.example", StatisticsHttpProtocol.class).login(bodyString, time, NativeLibUtil.getInstance().sign3(BaseApplication.app.getApplicationContext(), false, bodyString + "@" + time + "@", 2));
        } catch (Exception e) {
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }

    /**
     * Sends one caller-built StatisticsBean and returns true only when the reply's status equals
     * 200. A null reply fails on the status read, lands in the catch and surfaces as the default
     * exception.
     */
    public boolean postSingle(StatisticsBean bean) throws ClientException {
        try {
            String bodyString = GsonUtils.getInstance().parse(bean);
            long time = System.currentTimeMillis();
            StatisticsResultBean resultBean = HttpProtocolFactory.getInstance().newJsonConverterProtocol("http://stats.example", StatisticsHttpProtocol.class).post(bodyString, time, NativeLibUtil.getInstance().sign3(BaseApplication.app.getApplicationContext(), false, bodyString + "@" + time + "@", 2));
            return resultBean.status == 200;
        } catch (Exception e) {
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }

    /**
     * Sends a whole StatisticsListBean through the same post call as postSingle, so single and
     * batched events share one protocol method and the same 200 check.
     */
    public boolean postMultil(StatisticsListBean bean) throws ClientException {
        try {
            String bodyString = GsonUtils.getInstance().parse(bean);
            long time = System.currentTimeMillis();
            StatisticsResultBean resultBean = HttpProtocolFactory.getInstance().newJsonConverterProtocol("http://stats.example", StatisticsHttpProtocol.class).post(bodyString, time, NativeLibUtil.getInstance().sign3(BaseApplication.app.getApplicationContext(), false, bodyString + "@" + time + "@", 2));
            return resultBean.status == 200;
        } catch (Exception e) {
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }

}
