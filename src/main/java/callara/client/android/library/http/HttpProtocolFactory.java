/*
 * Builds and caches Retrofit-style REST proxies for the app's backend hosts. All proxies share one
 * OkHttp client with 5-second timeouts, one User-Agent interceptor and one error handler. The
 * singleton's constructor fills a static Host-to-URL map through refreshHostCache. getProtocol
 * then resolves a Host to its URL, builds a RestAdapter with the protobuf converter and keeps the
 * proxy in a per-Host list, so later calls for the same interface reuse it. The JSON variants
 * build a fresh Gson-backed proxy on every call, and getClientInfo assembles a FYPB.CLIENT_INFO
 * message from a language, a sequence number and a session id.
 */
package callara.client.android.library.http;

import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.exception.NoneHostAddressException;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.ErrorHandler;
import callara.client.android.retrofit.RequestInterceptor;
import callara.client.android.retrofit.RestAdapter;
import callara.client.android.retrofit.RetrofitError;
import callara.client.android.retrofit.client.Ok3Client;
import callara.client.android.retrofit.converter.GsonConverter;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpProtocolFactory {
    public static final String HOST_LOGIN_RELEASE_SERVER = "http://login.release.example";
    public static final String HOST_RELEASE_SERVER_BACKUP = "http://login.release.example";
    public static final String HOST_LOGIN_TEST_SERVER = "http://login.test.example";
    public static final String HOST_TEST_SERVER_BACKUP = "http://203.0.113.10:8080";

    public static final String HOST_STATISTICS_TEST_SERVER = "http://203.0.113.10:8087";
    public static final String HOST_STATISTICS_RELEASE_SERVER = "http://stats.release.example";



    public static final String HOST_SINA_API = "https://api.weibo.com";


    /**
     * Keys for both static maps; refreshHostCache gives every constant a URL, and the factory
     * methods fall back to Biz for a Host that has no entry.
     */
    public enum Host {
        Weibo,
        Statistics,
        Login,
        Biz,
        Upload,
        StaticMap,
        Web,
        Store,
        Shop,
        Device,
        News,
        Moments,
    }

    public enum Converter {
        ProtoBuf,
        Json,
    }

    public enum FYPBType {
        Common,
        Login,
        Register,
        GetSms,
        CheckSms,
    }

    /**
     * Per-Host lists of built proxies, searched by interface type in getProtocol;
     * CopyOnWriteArrayList lets concurrent callers add and iterate without locking, and
     * refreshHostCache empties the lists when URLs are reloaded.
     */
    private static final Map<Host, List<Object>> mHttpProtocolCacheMap = new ConcurrentHashMap<Host, List<Object>>();
    /**
     * Maps each Host to its base URL; rebuilt by refreshHostCache and read by every factory method
     * except the overload that takes a String host.
     */
    private static final Map<Host, HostHolder> mHttpHostMap = new ConcurrentHashMap<Host, HostHolder>();

    /**
     * The holder class creates the instance lazily on first call, and class initialization
     * guarantees that happens once even with concurrent callers.
     */
    public static HttpProtocolFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final HttpProtocolFactory INSTANCE = new HttpProtocolFactory();
    }

    private final OkHttpClient mOkHttpClient;
    private final Ok3Client mOkClient;

    private final GsonConverter mGsonConverter;
    private final ProtoConverter mProtoConverter;

    /**
     * Every transport, HTTP or conversion failure reaches callers as the same default exception
     * from HttpExceptionFilter, so the RetrofitError details are dropped here.
     */
    private ErrorHandler mErrorHandler = new ErrorHandler() {
        @Override
        public Throwable handleError(RetrofitError cause) {
            return HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    };

    /**
     * Adds the same User-Agent header, built from the device model and name, to every request of
     * every proxy this factory creates.
     */
    private RequestInterceptor mRequestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", "Client-Android-4.4.0-" + DeviceUtils.getDeviceModel() + "-" + DeviceUtils.getDeviceName());
        }
    };


    private HttpProtocolFactory() {
        // Connect, read and write each time out after 5 seconds; every proxy shares this client,
        // so a change here affects all hosts.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        okHttpClientBuilder.connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);

        mOkHttpClient = okHttpClientBuilder.build();
        mOkClient = new Ok3Client(mOkHttpClient);
        mGsonConverter = new GsonConverter(GsonUtils.getInstance().getGson());
        mProtoConverter = new ProtoConverter();
        // Fills mHttpHostMap so getProtocol can resolve hosts; no protocols are cached yet, so the
        // cache-clearing loop does nothing on this first run.
        refreshHostCache();
    }

    /**
     * Reads the BaseApplication host fields at call time, so a call made after those fields change
     * points future proxies at the new URLs. put replaces each entry, and the cache map keeps its
     * Host keys while their lists are emptied.
     */
    public void refreshHostCache() {
        mHttpHostMap.put(Host.Weibo,new HostHolder(HttpProtocolFactory.HOST_SINA_API));
        mHttpHostMap.put(Host.Statistics,new HostHolder(HttpProtocolFactory.HOST_STATISTICS_RELEASE_SERVER));
        mHttpHostMap.put(Host.Login,new HostHolder(HttpProtocolFactory.HOST_LOGIN_RELEASE_SERVER));
        mHttpHostMap.put(Host.Biz,new HostHolder(BaseApplication.HOST_BIZ));
        mHttpHostMap.put(Host.Upload,new HostHolder(BaseApplication.HOST_UPLOAD));
        mHttpHostMap.put(Host.StaticMap,new HostHolder(BaseApplication.HOST_STATICMAP));
        mHttpHostMap.put(Host.Web,new HostHolder(BaseApplication.HOST_WEB));
        mHttpHostMap.put(Host.Store,new HostHolder(BaseApplication.HOST_STORE));
        mHttpHostMap.put(Host.Shop,new HostHolder(BaseApplication.HOST_SHOP));
        mHttpHostMap.put(Host.Device,new HostHolder(BaseApplication.HOST_DEVICE));
        mHttpHostMap.put(Host.News,new HostHolder(BaseApplication.HOST_NEWS));
        mHttpHostMap.put(Host.Moments,new HostHolder(BaseApplication.HOST_MOMENTS));
        // cached protocols keep the host they were built with
        for (List<Object> httpProtocolCaches : mHttpProtocolCacheMap.values()) {
            httpProtocolCaches.clear();
        }
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
    /**
     * Returns a protobuf-converting proxy for clazz on the Host's URL, reusing the first cached
     * object that is an instance of clazz. On a miss it builds a new RestAdapter and appends the
     * proxy, so a second call for Login with the same interface returns the same object until
     * refreshHostCache or clearHttpProtocolCache runs.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProtocol(Host processorName, Class<T> clazz) throws NoneHostAddressException {
        if(mHttpProtocolCacheMap.containsKey(processorName)) {
            List<Object> httpProtocolCaches = mHttpProtocolCacheMap.get(processorName);
            for(Object object : httpProtocolCaches) {
                if(clazz.isInstance(object)) {
                    return (T)object;
                }
            }
        } else {
            // The list is created before the host check, so a Host whose URL turns out empty still
            // gets an empty list here.
            mHttpProtocolCacheMap.put(processorName, new CopyOnWriteArrayList<Object>());
        }
        HostHolder hostHolder = null;
        if(mHttpHostMap.containsKey(processorName)) {
            hostHolder = mHttpHostMap.get(processorName);
        } else {
            hostHolder = mHttpHostMap.get(Host.Biz);
        }

        // TextUtils.isEmpty treats null and "" alike, so an unset BaseApplication host field
        // throws NoneHostAddressException here and nothing is cached.
        if(TextUtils.isEmpty(hostHolder.host)) {
            throw new NoneHostAddressException("no host address");
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(hostHolder.host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mProtoConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        // The proxy is appended only after creation succeeds, so a failure while building leaves
        // this Host's list without an entry for clazz.
        T t = restAdapter.create(clazz);
        mHttpProtocolCacheMap.get(processorName).add(t);
        return t;
    }

    /**
     * Uses the same host resolution and empty-host check as getProtocol but with the Gson
     * converter and no caching: each call builds a new adapter and proxy.
     */
    @SuppressWarnings("unchecked")
    public <T> T newJsonConverterProtocol(Host processorName,Class<T> clazz) {
        HostHolder hostHolder = null;
        if(mHttpHostMap.containsKey(processorName)) {
            hostHolder = mHttpHostMap.get(processorName);
        } else {
            hostHolder = mHttpHostMap.get(Host.Biz);
        }

        if(TextUtils.isEmpty(hostHolder.host)) {
            throw new NoneHostAddressException("no host address");
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(hostHolder.host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mGsonConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        return restAdapter.create(clazz);
    }

    /**
     * Uses the given URL as the endpoint directly, bypassing mHttpHostMap and the empty-host
     * check.
     */
    @SuppressWarnings("unchecked")
    public <T> T newJsonConverterProtocol(String host,Class<T> clazz) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mGsonConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        return restAdapter.create(clazz);
    }

    /**
     * Drops every per-Host list, so the next getProtocol for any Host recreates its list and
     * proxies; unlike refreshHostCache, it leaves the host URLs untouched.
     */
    public void clearHttpProtocolCache() {
        mHttpProtocolCacheMap.clear();
    }

    /**
     * Null or empty tags are ignored; any other tag is passed to the shared Ok3Client to cancel
     * the matching requests.
     */
    public void cancelRequest(String tag) {
        if(!TextUtils.isEmpty(tag)) {
            mOkClient.cancel(tag);
        }
    }

    /**
     * Holds one base URL per Host; the factory methods read only host.
     */
    private static class HostHolder {
        public String host;
        public String ipHost;

        public HostHolder(String host) {
            this.host = host;
        }

        public HostHolder(String host, String ipHost) {
            this.host = host;
            this.ipHost = ipHost;
        }
    }

    /**
     * Defaults the sequence number to 0.
     */
    public FYPB.CLIENT_INFO getClientInfo(String language,String sessionId) {
        return getClientInfo(language,0,sessionId);
    }

    /**
     * language must be non-null because equals is called on it. "en" maps to 1, "zh" to 2 and
     * "zh-tw" to 3, and any other code, such as "fr", also maps to 2.
     */
    public FYPB.CLIENT_INFO getClientInfo(String language,int seq,String sessionId) {
        FYPB.CLIENT_INFO.Builder builder = FYPB.CLIENT_INFO.newBuilder();
        // A null or empty sessionId is replaced by the current time in milliseconds as a decimal
        // string, so the field is never blank.
        builder.setSessionId(TextUtils.isEmpty(sessionId) ? String.valueOf(System.currentTimeMillis()):sessionId);
        builder.setSeq(seq);
        builder.setAppVer(440);
        builder.setPackageCode(BaseApplication.appLike.getPackageChannel().channelCode);
        builder.setPlat(1);
        if(language.equals("en")){
            builder.setLanguage(1);
        }else if(language.equals("zh")){
            builder.setLanguage(2);
        }else if(language.equals("zh-tw")){
            builder.setLanguage(3);
        }else{
            builder.setLanguage(2);
        }
        return builder.build();
    }
}
