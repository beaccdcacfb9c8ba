/*
 * Turns annotated Java interfaces into remote calls. getStore hands out a dynamic proxy whose
 * handler reads the called method's annotations into an HttpStoreRequest. For protobuf requests it
 * packs the arguments into an FY_CLIENT envelope; for JSON requests it passes them unchanged to a
 * JSON-converter protocol object. It then invokes the matching method on the protocol object by
 * reflection and maps the reply onto the interface method's return type. Every failure reaches the
 * caller as an HttpException, and a null result becomes the default one. For common requests, a
 * missing host address, a cleared auth flag or a NO_PERMISSION reply leads to a blocking relogin
 * and a replay, bounded by a static counter shared by all handlers.
 */
package callara.client.android.library.store.remote.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.protobuf.ByteString;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.exception.NoneHostAddressException;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.HttpProtocolFactory.Converter;
import callara.client.android.library.http.HttpProtocolFactory.FYPBType;
import callara.client.android.library.http.HttpProtocolFactory.Host;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.VistorLoginBean;
import callara.client.android.library.http.gpb.FYPB.CHECKSMSCODE_REQ;
import callara.client.android.library.http.gpb.FYPB.CLIENT_INFO;
import callara.client.android.library.http.gpb.FYPB.COMMON_REQ;
import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.library.http.gpb.FYPB.GETSMSCODE_REQ;
import callara.client.android.library.http.gpb.FYPB.LOGIN_REQ;
import callara.client.android.library.http.gpb.FYPB.REGISTR_REQ;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.ProtocolBodyParam;
import callara.client.android.library.store.remote.core.ProtocolCheckSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolConverter;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolLoginReqParam;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolRegisterReqParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;
import callara.client.android.library.store.remote.core.RegisterReq;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.TypeTools;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dravidor.client.android.controller.R;

/**
 * Bound to a single Account for its whole life, so every proxy it builds sends that account's
 * session key, and relogins go through that same account.
 */
public class HttpStoreManager {
    private static final String TAG = "HttpStoreManager";

    /**
     * Keyed by the interface's fully qualified name, so two interfaces with the same name from
     * different class loaders would share one entry. Only proxies built for a non-visitor account
     * are stored here.
     */
    private final Map<String, Object> mHttpProtocolCacheMap = new ConcurrentHashMap<String, Object>();

    /**
     * Read by getStore on every call to decide whether caching applies, and handed to each
     * ProxyHandler it creates.
     */
    private Account mAccount;

    public HttpStoreManager(Account account) {
        super();
        mAccount = account;
    }

    /**
     * Synchronized so that two threads asking for the same interface cannot both miss the cache
     * and each build a proxy. The visitor check runs on each call, so an account that stops being
     * a visitor starts using the cache from then on. Because the cache is keyed only by name, a
     * proxy stored earlier is returned even if the account's state has changed since.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getStore(Class<T> httpStoreClazz) {
        Object httpStoreProxy = null;

        // Visitor accounts get a new proxy with a new handler on every call, and nothing is stored
        // for them.
        if(!mAccount.isVistor()) {
            // A containsKey followed by get is consistent here only because the method is
            // synchronized; the map itself does not make the pair atomic.
            if(mHttpProtocolCacheMap.containsKey(httpStoreClazz.getName())) {
                httpStoreProxy = mHttpProtocolCacheMap.get(httpStoreClazz.getName());
            } else {
                httpStoreProxy = Proxy.newProxyInstance(httpStoreClazz.getClassLoader(),
                        new Class[] {httpStoreClazz}, new ProxyHandler<T>(mAccount));
                mHttpProtocolCacheMap.put(httpStoreClazz.getName(), httpStoreProxy);
            }
        } else {
            httpStoreProxy = Proxy.newProxyInstance(httpStoreClazz.getClassLoader(),
                    new Class[] {httpStoreClazz}, new ProxyHandler<T>(mAccount));
        }

        // The unchecked cast holds because the proxy was created to implement exactly
        // httpStoreClazz, whether it was built just now or on an earlier call.
        return (T) httpStoreProxy;
    }

    /**
     * 初始化List，防止解析时空指针
     */
    private static Object checkNullList(Object o) {
        if(o != null) {
            // Only fields declared on the runtime class itself are visited. Inherited fields are
            // left as they are, so a null list in a superclass stays null.
            Field[] fields = o.getClass().getDeclaredFields();

            if(fields != null) {
                for (int j = 0; j < fields.length; ++j) {
                    // Each field has its own try, so one field that cannot be read or written does
                    // not stop the rest. Such failures are dropped without logging.
                    try {
                        Field field = fields[j];
                        field.setAccessible(true);

                        Class<?> type = field.getType();
                        if(!type.isPrimitive()) {
                            Object value = field.get(o);
                            // Only fields declared exactly as java.util.List are filled. A null
                            // field declared as ArrayList or Collection stays null, and a list
                            // that already exists is never replaced.
                            if(value == null && type == List.class) {
                                field.set(o, new ArrayList<Object>());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Returns the same instance it was given, now changed in place, or null when given null.
        return o;
    }

    /**
     * Flattens the annotations of all parameters into one list in parameter order.
     * parseProtobufParamsAnnotations pairs the result with the flattened arguments by index.
     */
    private static void addAnnotation(List<Annotation> allAnnotationsList, Method method) {
        if(allAnnotationsList == null || method == null) return;

        // Reflection returns one inner array per parameter, and that array is empty for a
        // parameter without annotations.
        Annotation[][] annotations = method.getParameterAnnotations();

        if(annotations != null) {
            // Parameter boundaries are lost here. For (@ProtocolTag String t,
            // @ProtocolParam(name="id") int id) the list is [ProtocolTag, ProtocolParam], matching
            // args [t, id]. A parameter with no annotation, or with two, shifts every later index,
            // so each parameter needs exactly one annotation.
            for(Annotation[] as : annotations) {
                if(as != null) {
                    for(Annotation a : as) {
                        allAnnotationsList.add(a);
                    }
                }
            }
        }
    }

    /**
     * Builds the flat argument list that lines up with addAnnotation's output, recursing into any
     * nested Object[].
     */
    private static void addParams(List<Object> allArgsList, Object args) {
        if(allArgsList == null) return;

        if(args != null) {
            // Any argument that is itself an object array, such as a String[], is expanded element
            // by element as well. Each element then takes one index, which shifts the pairing with
            // the annotations.
            if(args instanceof Object[]) {
                Object[] objects = (Object[]) args;
                for(Object arg : objects) {
                    addParams(allArgsList, arg);
                }
            } else {
                allArgsList.add(args);
            }
        } else {
            // A null is kept so that positions stay aligned. Reflection passes a null args array
            // for a no-argument method, which therefore produces one null entry.
            allArgsList.add(null);
        }
    }

    /**
     * Per-proxy invocation handler. Apart from mAccount, all of its request-building code is
     * static and works only on the HttpStoreRequest built for each call.
     */
    private static class ProxyHandler<T> implements InvocationHandler {

        /**
         * The account whose session key goes into every CLIENT_INFO and which authAccount logs in
         * again.
         */
        private Account mAccount;
        /**
         * This counter is static, so all handlers and all accounts share it. It counts
         * re-authentication attempts in authAccount, is reset to 0 once a replay after a successful
         * relogin returns, and is also reset when it passes 32, at which point the user is logged out.
         */
        private static short sLoginCount = 0;

        public ProxyHandler(Account account) {
            super();
            mAccount = account;
        }

        /**
         * Builds a new request description on each call, picks the protobuf or JSON path, and
         * returns the mapped result. A null result is never returned: it becomes the default
         * HttpException. Any other error is replaced with that same default exception, so callers
         * see only HttpException.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
            try {
                HttpStoreRequest httpStoreRequest = new HttpStoreRequest();

                // Must run first: it fills in host, protocol class, message type, converter and
                // method name, and it supplies defaults for all of them except the protocol class.
                parseMethodAnnotations(method, httpStoreRequest);

                // The protocol class has no default, so a method without ProtocolClazz ends in the
                // default exception below.
                if(httpStoreRequest.clazz == null) {
                    LogUtils.e(TAG , "clazz is null");
                } else {
                    Object o = null;

                    if(httpStoreRequest.converter == Converter.ProtoBuf) {
                        // Only the protobuf path reads the parameter annotations. The JSON path
                        // gets the raw argument array and matches the protocol method by argument
                        // types instead.
                        parseProtobufParamsAnnotations(method, args, httpStoreRequest);

                        o = runProtoBufConverterRequest(mAccount, method, httpStoreRequest);
                        // A null here can mean a failed reflection lookup, a wrong return type or
                        // a null protocol object. All of these fall through to the throw after the
                        // branches.
                        if(o != null) {
                            return o;
                        }

                    } else if(httpStoreRequest.converter == Converter.Json) {

                        o = runJsonConverterRequest(method, args, httpStoreRequest);
                        if(o != null) {
                            return o;
                        }

                    } else {
                        LogUtils.e(TAG, "unknow converter");
                    }
                }

                // Reached whenever no usable result was produced, including the case of an unknown
                // converter.
                throw HttpExceptionFilter.getInstance().getDefaultHttpException();
            } catch(HttpException e) {
                e.printStackTrace();
                throw e;
            } catch(Throwable tx) {
                tx.printStackTrace();
                throw HttpExceptionFilter.getInstance().getDefaultHttpException();
            }
        }

        /**
         * Chooses the request builder from fypbType, which parseMethodAnnotations defaults to
         * Common. An unknown type is only logged, and its null result makes invoke throw the
         * default exception.
         */
        private static Object runProtoBufConverterRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object o = null;
            if(httpStoreRequest.fypbType == FYPBType.Common) {
                o = runCommonProtoBufRequest(account, method, httpStoreRequest);
            } else if(httpStoreRequest.fypbType == FYPBType.Login) {
                o = runLoginProtoBufRequest(account, method, httpStoreRequest);
            } else if(httpStoreRequest.fypbType == FYPBType.Register) {
                o = runRegisterProtoBufRequest(account, method, httpStoreRequest);
            } else if(httpStoreRequest.fypbType == FYPBType.GetSms) {
                o = runGetSmsProtoBufRequest(account, method, httpStoreRequest);
            } else if(httpStoreRequest.fypbType == FYPBType.CheckSms) {
                o = runCheckSmsProtoBufRequest(account, method, httpStoreRequest);
            } else {
                LogUtils.e(TAG , "unknow fypbType");
            }

            return o;
        }

        /**
         * Sends a COMMON_REQ envelope and maps its result. This is the only path that can
         * re-authenticate. When authorization is missing or rejected it calls authAccount, which
         * logs in again and calls back into this method. The two methods therefore recurse into
         * each other, with sLoginCount bounding the depth.
         */
        @SuppressWarnings("unchecked")
        private static Object runCommonProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object o = null;

            // Sends directly for visitors, after a successful auth, or for Login-host calls, which
            // need no prior auth. Any other call goes to authAccount first.
            if(account.isVistor() || BaseApplication.isGetAuthSuccess() || httpStoreRequest.host == Host.Login) {
                Object protocolObject = null;
                try {
                    protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                } catch (NoneHostAddressException e) {
                    return authAccount(account, method, httpStoreRequest);
                }

                if(protocolObject != null) {
                    String language = LanguageUtil.getCurrentLanguage();
                    // A body set through ProtocolBodyParam takes priority. Only when it is null or
                    // empty are the collected ProtocolParam values serialized to JSON instead.
                    String params = httpStoreRequest.bodyParams;
                    if(TextUtils.isEmpty(params)) {
                        params = GsonUtils.getInstance().parseIfNull(httpStoreRequest.protobufParams);
                    }

                    // The account's session key is read fresh on each pass, so a replay after
                    // relogin carries the new key.
                    CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getSessionKey());

                    COMMON_REQ.Builder commonReqBuilder = COMMON_REQ.newBuilder();
                    commonReqBuilder.setClientInfo(clientInfo)
                    .setParam(ByteString.copyFromUtf8(params));

                    FY_CLIENT request = FY_CLIENT.newBuilder().setCommonReq(commonReqBuilder).build();

                    // ProtocolMethod can name the protocol method explicitly. Otherwise the
                    // interface method's own name is used.
                    String methodName = TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName;

                    FY_CLIENT response = null;
                    // Tries (String tag, FY_CLIENT) first and falls back to (FY_CLIENT) only when
                    // that signature does not exist. Any other failure while invoking leaves
                    // response null, and the null-response branch below then throws the default
                    // exception.
                    try {
                        Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, String.class, FY_CLIENT.class);
                        // A missing tag is sent as an empty string, never as null.
                        response = (FY_CLIENT) protocolMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                    } catch (NoSuchMethodException e) {
                        try {
                            Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, FY_CLIENT.class);
                            response = (FY_CLIENT) protocolMethod.invoke(protocolObject, request);
                        } catch (Exception e1) {
                            response = null;
                        }
                    } catch (Exception e) {
                    }

                    // Error code 200 in the common result is the only success signal, and the
                    // reply's payload bytes are read as UTF-8 JSON.
                    if(isCommonResponseOK(response)) {

                        Class<?> returnType = method.getReturnType();
                        // A Boolean return type is answered with true and the payload is ignored.
                        if(TypeTools.getClass(returnType) == Boolean.class) {
                            o = true;
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nresult--->true");
                        } else if(TypeTools.getClass(returnType) == VistorLoginBean.class) {
                            // The visitor bean's session id comes from the envelope's common
                            // result, not from the JSON payload. That is why it is set after
                            // parsing.
                            VistorLoginBean vistorLogin = null;

                            String result = response.getCommonResp().getResult().toStringUtf8();
                            vistorLogin = GsonUtils.getInstance().parseIfNull(VistorLoginBean.class, result);
                            vistorLogin.sessionId = response.getCommonResp().getCommonResult().getNewSessionId();
                            o = vistorLogin;
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nresult--->true");

                        } else {
                            String result = response.getCommonResp().getResult().toStringUtf8();
                            // Any other return type is parsed from the payload JSON. If parsing
                            // gives null, an empty instance is created by reflection, which needs
                            // an accessible no-argument constructor. List fields are then filled
                            // by checkNullList.
                            Object result0 = GsonUtils.getInstance().parseIfNull(returnType, result);
                            if(result0 == null) {
                                result0 = returnType.newInstance();//返回空类型
                            }
                            o = checkNullList(result0);
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nresult--->true");
                        }
                    } else {
                        // A null response means the protocol call itself produced nothing. It is
                        // logged as a client network error.
                        if(response == null) {
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->"
                                    + params + "\nerror---> client network excepiton");

                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        } else {
                            int errCode = response.getCommonResp().getCommonResult().getErrCode();
                            // NO_PERMISSION clears the global auth flag first, so calls made
                            // meanwhile from other threads also take the re-auth path. It then
                            // replays this request through authAccount and returns whatever that
                            // produces, which may be null.
                            if(errCode == HttpExceptionFilter.NO_PERMISSION) {
                                FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                        + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->"
                                        + params + "\nerror---> NO_PERMISSION");

                                BaseApplication.setAuthSuccess(false);
                                ((MessagingApplication) MessagingApplication.appLike).setupMessageReadThreadPre();
                                o = authAccount(account, method, httpStoreRequest);
                            } else if(errCode == HttpExceptionFilter.NO_PERMISSION_VISTOR) {
                                FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                        + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->"
                                        + params + "\nerror---> NO_PERMISSION_VISTOR");

                                throw HttpExceptionFilter.getInstance().filter(account, response.getCommonResp().getCommonResult());
                            } else {
                                FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                        + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->"
                                        + params + "\nerror--->" + response.getCommonResp().getCommonResult().getErrCode());

                                // The error code and result are passed to HttpExceptionFilter
                                // along with the account, so this method does not choose the
                                // exception type itself.
                                throw HttpExceptionFilter.getInstance().filter(account, response.getCommonResp().getCommonResult());
                            }
                        }
                    }
                } else {
                    // A null protocol object yields null, which invoke turns into the default
                    // exception.
                    LogUtils.e(TAG, "protocolObject is null");
                }
            } else { //重新auth
                // The value returned by the replay, possibly null, becomes this call's result.
                o = authAccount(account, method, httpStoreRequest);
            }

            return o;
        }

        /**
         * Logs the account in again synchronously and replays the common request, so it blocks the
         * calling thread. It returns the replay's result, or null when relogin or replay fails,
         * when the account is a visitor, or when the attempt limit is hit. The caller never
         * receives an exception from here.
         */
        private static Object authAccount(Account account, final Method method, final HttpStoreRequest httpStoreRequest) {
            Object o = null;

            // The counter goes up once per attempt and falls back to 0 only after a replay
            // returns, so 33 attempts in a row can run before this branch fires. For example, at
            // count 33 the next call resets it to 0, schedules a logout and returns null.
            if(sLoginCount > 32) {
                sLoginCount = 0;
                // The logout runs later on the main thread. This call returns null at once, and
                // invoke turns that into the default exception.
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        BaseApplication.appLike.logout(new ClientException(PetStringUtil.getString(R.string.login_exception_tip)));
                    }
                });
            } else {
                // The count is increased before the attempt, so a nested pass through
                // runCommonProtoBufRequest back into here still counts toward the limit.
                sLoginCount++;
                // A visitor account only uses up a count and gets null; no relogin is tried for
                // it.
                if(!account.isVistor()) {
                    try {
                        UserController.getInstance().reloginSync(account);
                        // A replay that hits the auth problem again goes back into this method, so
                        // the recursion depth is limited only by the counter.
                        o = runCommonProtoBufRequest(account, method, httpStoreRequest);//再REQ一次
                        // Reset only when the replay returns without throwing. A replay that
                        // throws skips this line and leaves the counter raised.
                        sLoginCount = 0;
                    } catch(Exception e1) {
                        // Exceptions that are not ClientException, including errors thrown by the
                        // replay, are dropped here and give null.
                        if(e1 instanceof ClientException) {
                            LogUtils.e(TAG, "relogin fail", e1);
                            final ClientException ce = (ClientException) e1;
                            // Only these account-level codes force a logout. Any other
                            // ClientException is logged and the call simply returns null.
                            if(ce.getCode() == HttpExceptionFilter.ACCOUNT_PASSWORD_ERROR
                                    || ce.getCode() == HttpExceptionFilter.ACCOUNT_UNENABLE
                                    || ce.getCode() == HttpExceptionFilter.ACCOUNT_NO_REGISTER
                                    || ce.getCode() == HttpExceptionFilter.MOBILE_NO_REGISTER
                                    || ce.getCode() == HttpExceptionFilter.ACCOUNT_RELOGIN) {
                                MainThreadExecutor.getInstance().execute(new Runnable() {
                                    public void run() {
                                        BaseApplication.appLike.logout(ce);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            return o;
        }

        /**
         * Sends a LOGIN_REQ built from the LoginReq argument and returns a LoginBean carrying the
         * new session id. There is no re-auth path, and reflection failures give null rather than
         * throwing.
         */
        @SuppressWarnings("unchecked")
        private static Object runLoginProtoBufRequest(Account account, final Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object o = null;

            // Without a parameter annotated ProtocolLoginReqParam, nothing is sent and the call
            // ends in invoke's default exception.
            if(httpStoreRequest.loginReq == null) {
                LogUtils.e(TAG, "loginReq is null");
            } else {
                String language = LanguageUtil.getCurrentLanguage();
                // The same body rule as the common request: the ProtocolBodyParam string first,
                // otherwise the ProtocolParam values as JSON, carried in the param field.
                String params = httpStoreRequest.bodyParams;
                if(TextUtils.isEmpty(params)) {
                    params = GsonUtils.getInstance().parseIfNull(httpStoreRequest.protobufParams);
                }

                CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getSessionKey());

                LOGIN_REQ.Builder loginReqBuilder = LOGIN_REQ.newBuilder();
                // token and countryCode are sent as empty strings when null. userName and passWord
                // are passed as they are, and generated protobuf setters reject null.
                loginReqBuilder.setClientInfo(clientInfo)
                .setType(httpStoreRequest.loginReq.loginType)
                .setName(httpStoreRequest.loginReq.userName)
                .setPassword(httpStoreRequest.loginReq.passWord)
                .setToken(httpStoreRequest.loginReq.token == null ? "" : httpStoreRequest.loginReq.token)
                .setExpireTime(httpStoreRequest.loginReq.expireTime)
                .setCountryCode(httpStoreRequest.loginReq.countryCode == null ? "" : httpStoreRequest.loginReq.countryCode)
                .setParam(ByteString.copyFromUtf8(params));

                FY_CLIENT request = FY_CLIENT.newBuilder().setLoginReq(loginReqBuilder).build();

                // Unlike the common request, nothing here catches a missing host address. Whatever
                // getProtocol throws goes straight to invoke.
                Object loginProtocol = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if(loginProtocol != null) {

                    FY_CLIENT response = null;

                    String methodName = TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName;

                    // Both lookup failures return null at once, so the result handling below is
                    // skipped entirely.
                    try {
                        Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, String.class, FY_CLIENT.class);
                        response = (FY_CLIENT) protocolMethod.invoke(loginProtocol, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                    } catch (NoSuchMethodException e) {
                        try {
                            Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, FY_CLIENT.class);
                            response = (FY_CLIENT) protocolMethod.invoke(loginProtocol, request);
                        } catch (Exception e1) {
                            return null;
                        }
                    } catch (Exception e) {
                        return null;
                    }

                    // Error code 200 in the login reply's common result is the success signal.
                    if(isLoginResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        // The interface method must be declared to return exactly LoginBean. Any
                        // other type is logged and gives null.
                        if(!returnType.isPrimitive() && returnType == LoginBean.class) {

                            LoginBean loginBean = null;

                            String result = response.getLoginResp().getResult().toStringUtf8();
                            loginBean = GsonUtils.getInstance().parseIfNull(LoginBean.class, result);
                            // A payload that does not parse gives null, and no empty bean is
                            // created for it.
                            if(loginBean == null) {
                                return null;
                            } else {
                                // The session id comes from the reply's common result, not from
                                // the JSON payload.
                                loginBean.sessionId = response.getLoginResp().getCommonResult().getNewSessionId();
                            }

                            o = loginBean;

                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nresult--->200");
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if(response == null) {
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->"
                                    + params + "\nerror--->client network excepiton");

                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        } else {
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->"
                                    + params + "\nerror--->" + response.getLoginResp().getCommonResult().getErrCode());
                            // For a disabled account, the exception's message is the server's
                            // result payload, not a code mapped by HttpExceptionFilter.
                            if(response.getLoginResp().getCommonResult().getErrCode() == HttpExceptionFilter.ACCOUNT_UNENABLE) {
                                //带tip的异常
                                throw new HttpException(response.getLoginResp().getCommonResult().getErrCode(), response.getLoginResp().getResult().toStringUtf8());
                            } else {
                                throw HttpExceptionFilter.getInstance().filter(account, response.getLoginResp().getCommonResult());
                            }
                        }
                    }
                } else {
                    // A null protocol object yields null.
                    LogUtils.e(TAG, "protocolObject is null");
                }
            }

            return o;
        }

        /**
         * Sends a REGISTR_REQ built from the RegisterReq argument. It follows the same sequence as
         * login and maps a successful reply to a LoginBean carrying the new session id.
         */
        @SuppressWarnings("unchecked")
        private static Object runRegisterProtoBufRequest(Account account, final Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object o = null;

            // Without a parameter annotated ProtocolRegisterReqParam, nothing is sent.
            if(httpStoreRequest.registerReq == null) {
                LogUtils.e(TAG, "registerReq is null");
            } else {
                String language = LanguageUtil.getCurrentLanguage();

                String params = httpStoreRequest.bodyParams;
                if(TextUtils.isEmpty(params)) {
                    params = GsonUtils.getInstance().parseIfNull(httpStoreRequest.protobufParams);
                }

                CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getSessionKey());

                REGISTR_REQ.Builder registerReqBuilder = REGISTR_REQ.newBuilder();
                // token, verifyCode and countryCode are sent as empty strings when null. Type,
                // name, password and expire time are passed through unchanged.
                registerReqBuilder.setClientInfo(clientInfo)
                .setType(httpStoreRequest.registerReq.registerType)
                .setName(httpStoreRequest.registerReq.userName)
                .setPassword(httpStoreRequest.registerReq.passWord)
                .setToken(httpStoreRequest.registerReq.token == null ? "" : httpStoreRequest.registerReq.token)
                .setExpireTime(httpStoreRequest.registerReq.expireTime)
                .setVerifyCode(httpStoreRequest.registerReq.verifyCode == null ? "" : httpStoreRequest.registerReq.verifyCode)
                .setCountryCode(httpStoreRequest.registerReq.countryCode == null ? "" : httpStoreRequest.registerReq.countryCode)
                .setParam(ByteString.copyFromUtf8(params));

                FY_CLIENT request = FY_CLIENT.newBuilder().setRegistrReq(registerReqBuilder).build();

                // As with login, a failure inside getProtocol goes straight to invoke.
                Object registerProtocol = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if(registerProtocol != null) {

                    FY_CLIENT response = null;

                    String methodName = TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName;

                    // Same two-signature lookup as the other requests. Either failure returns null
                    // instead of throwing.
                    try {
                        Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, String.class, FY_CLIENT.class);
                        response = (FY_CLIENT) protocolMethod.invoke(registerProtocol, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                    } catch (NoSuchMethodException e) {
                        try {
                            Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, FY_CLIENT.class);
                            response = (FY_CLIENT) protocolMethod.invoke(registerProtocol, request);
                        } catch (Exception e1) {
                            return null;
                        }
                    } catch (Exception e) {
                        return null;
                    }

                    if(isRegisterResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        // Registration also has to be declared as returning exactly LoginBean.
                        if(!returnType.isPrimitive() && returnType == LoginBean.class) {

                            LoginBean loginBean = null;

                            String result = response.getRegistrResp().getResult().toStringUtf8();
                            loginBean = GsonUtils.getInstance().parseIfNull(LoginBean.class, result);
                            // An unparsable payload gives null.
                            if(loginBean == null) {
                                return null;
                            } else {
                                // The session id is taken from the register reply's common result.
                                loginBean.sessionId = response.getRegistrResp().getCommonResult().getNewSessionId();
                            }

                            o = loginBean;

                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nresult--->ok");
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if(response == null) {
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nerror--->client network excepiton");

                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        } else {
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->"
                                    + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nerror--->" + response.getRegistrResp().getCommonResult().getErrCode());
                            // Every non-200 code goes through the filter; there is no special case
                            // for a disabled account here.
                            throw HttpExceptionFilter.getInstance().filter(account, response.getRegistrResp().getCommonResult());
                        }
                    }
                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }
            }

            return o;
        }

        /**
         * Requests an SMS verification code and maps the reply to a GetVerifyCodeBean. Unlike the
         * other builders, it sends no JSON param and writes nothing to the file log.
         */
        @SuppressWarnings("unchecked")
        private static Object runGetSmsProtoBufRequest(Account account, final Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object o = null;

            // Without a parameter annotated ProtocolGetSmsReqParam, nothing is sent.
            if(httpStoreRequest.getSmsReq == null) {
                LogUtils.e(TAG, "getSmsReq is null");
            } else {
                String language = LanguageUtil.getCurrentLanguage();

                CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getSessionKey());

                GETSMSCODE_REQ.Builder getVerifyReqBuilder = GETSMSCODE_REQ.newBuilder();
                // None of these fields is defaulted, so each must be set on the GetSmsReq
                // argument.
                getVerifyReqBuilder.setClientInfo(clientInfo)
                .setCountryCode(httpStoreRequest.getSmsReq.countryCode)
                .setMobile(httpStoreRequest.getSmsReq.mobile)
                .setAccountId(httpStoreRequest.getSmsReq.accountId)
                .setType(httpStoreRequest.getSmsReq.type);

                FY_CLIENT request = FY_CLIENT.newBuilder().setGetSmsReq(getVerifyReqBuilder).build();

                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if(protocolObject != null) {

                    FY_CLIENT response = null;
                    try {
                        // The method name is resolved the same way as elsewhere, but inline in
                        // each of the two lookups.
                        Method protocolMethod = httpStoreRequest.clazz.getMethod(TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName, String.class, FY_CLIENT.class);
                        response = (FY_CLIENT) protocolMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                    } catch (NoSuchMethodException e) {
                        try {
                            Method protocolMethod = httpStoreRequest.clazz.getMethod(TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName, FY_CLIENT.class);
                            response = (FY_CLIENT) protocolMethod.invoke(protocolObject, request);
                        } catch (Exception e1) {
                            return null;
                        }
                    } catch (Exception e) {
                        return null;
                    }

                    if(isGetSmsResponseOK(response)) {

                        Class<?> returnType = method.getReturnType();
                        // The return type must be exactly GetVerifyCodeBean. Any other type is
                        // logged and gives null.
                        if(!returnType.isPrimitive() && returnType == GetVerifyCodeBean.class) {

                            String result = response.getGetSmsResp().getResult().toStringUtf8();
                            // A payload that does not parse gives null, which invoke reports as
                            // the default exception.
                            o = GsonUtils.getInstance().parseIfNull(GetVerifyCodeBean.class, result);
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }

                    } else {
                        // A reply with a non-200 code goes through the filter, and a missing reply
                        // becomes the default exception.
                        if(response != null) {
                            throw HttpExceptionFilter.getInstance().filter(account, response.getGetSmsResp().getCommonResult());
                        } else {
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }

                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }
            }

            return o;
        }

        /**
         * Checks an SMS verification code. Its only successful result is true, for a Boolean
         * return type.
         */
        @SuppressWarnings("unchecked")
        private static Object runCheckSmsProtoBufRequest(Account account, final Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object o = null;

            // Without a parameter annotated ProtocolCheckSmsReqParam, nothing is sent.
            if(httpStoreRequest.checkSmsReq == null) {
                LogUtils.e(TAG, "checkSmsReq is null");
            } else {
                String language = LanguageUtil.getCurrentLanguage();

                CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getSessionKey());

                CHECKSMSCODE_REQ.Builder checkVerifyReqBuilder = CHECKSMSCODE_REQ.newBuilder();
                // None of these fields is defaulted, so each must be set on the CheckSmsReq
                // argument.
                checkVerifyReqBuilder.setClientInfo(clientInfo)
                .setCountryCode(httpStoreRequest.checkSmsReq.countryCode)
                .setMobile(httpStoreRequest.checkSmsReq.mobile)
                .setType(httpStoreRequest.checkSmsReq.type)
                .setAccountId(httpStoreRequest.checkSmsReq.accountId)
                .setVerifyCode(httpStoreRequest.checkSmsReq.verifyCode);

                FY_CLIENT request = FY_CLIENT.newBuilder().setCheckSmsReq(checkVerifyReqBuilder).build();

                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if(protocolObject != null) {

                    FY_CLIENT response = null;
                    try {
                        Method protocolMethod = httpStoreRequest.clazz.getMethod(TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName, String.class, FY_CLIENT.class);
                        response = (FY_CLIENT) protocolMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                    } catch (NoSuchMethodException e) {
                        try {
                            Method protocolMethod = httpStoreRequest.clazz.getMethod(TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName, FY_CLIENT.class);
                            response = (FY_CLIENT) protocolMethod.invoke(protocolObject, request);
                        } catch (Exception e1) {
                            return null;
                        }
                    } catch (Exception e) {
                        return null;
                    }

                    if(isCheckSmsResponseOK(response)) {

                        Class<?> returnType = method.getReturnType();
                        // The reply payload is never read; error code 200 alone yields true.
                        if(TypeTools.getClass(returnType) == Boolean.class) {

                            o = true;
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }

                    } else {
                        // A non-200 reply goes through the filter, and a missing reply becomes the
                        // default exception.
                        if(response != null) {
                            throw HttpExceptionFilter.getInstance().filter(account, response.getCheckSmsResp().getCommonResult());
                        } else {
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }

                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }
            }

            return o;
        }

        /**
         * Forwards the interface call to a JSON-converter protocol object. It picks a method with
         * the same name and matching argument types and returns whatever that method returns.
         * Parameter annotations are ignored on this path.
         */
        private static Object runJsonConverterRequest(Method method, Object[] args, HttpStoreRequest httpStoreRequest) throws Exception {
            Object o = null;
            // Reflection passes null for a no-argument call. Using an empty array lets the length
            // checks below treat that case like any other.
            if(args == null) args = new Object[0];

            // A new JSON-converter protocol object is requested on every call; this class stores
            // none.
            Object protocolObject = HttpProtocolFactory.getInstance().newJsonConverterProtocol(httpStoreRequest.host, httpStoreRequest.clazz);

            if(protocolObject != null) {

                // getMethods includes public inherited methods, so an inherited overload with the
                // same name can also match.
                Method[] methods = httpStoreRequest.clazz.getMethods();
                Method findedMethod = null;
                String methodName = TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName;
                // The loop stops at the first acceptable match. An overload with the same name
                // that fails the checks resets findedMethod to null and the search goes on.
                for(Method m : methods) {
                    if(m.getName().equals(methodName)) {
                        findedMethod = m;
                        Class<?>[] paramClasses = m.getParameterTypes();
                        // A no-parameter method matches a call with no arguments. For example,
                        // ping() matches when args is empty.
                        if((paramClasses == null || paramClasses.length == 0) && args.length == 0) {
                            break;
                        } else {
                            // A method with a different number of parameters is rejected.
                            if(paramClasses == null || paramClasses.length != args.length) {
                                findedMethod = null;
                            } else {
                                for(int i = 0; i < paramClasses.length; i++) {
                                    // Types are compared position by position after
                                    // TypeTools.getClass. For example, find(String, int) called
                                    // with args ("a", 3) matches only if both positions agree.
                                    if(TypeTools.getClass(paramClasses[i]) != TypeTools.getClass(args[i])) {
                                        findedMethod = null;
                                        break;
                                    }
                                }
                            }
                        }
                        if(findedMethod != null) break;
                    }
                }

                // No matching overload at all gives the default exception directly.
                if(findedMethod == null) {
                    throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                } else {
                    // Any exception from the protocol method is dropped and leaves null. invoke
                    // then reports that as the default exception, so the original cause is lost.
                    try {
                        if(args.length == 0) {
                            o = findedMethod.invoke(protocolObject);
                        } else {
                            o = findedMethod.invoke(protocolObject, args);
                        }
                    } catch(Exception e) {}
                }
            } else {
                // A null protocol object yields null.
                LogUtils.e(TAG, "protocolObject is null");
            }

            return o;
        }

        /**
         * Each of these checks treats a null response as failure and looks for error code 200 in
         * the matching reply's common result. They differ only in which reply field they read.
         */
        private static boolean isCommonResponseOK(FY_CLIENT response) {
            return response != null && response.getCommonResp().getCommonResult().getErrCode() == 200;
        }

        private static boolean isLoginResponseOK(FY_CLIENT response) {
            return response != null && response.getLoginResp().getCommonResult().getErrCode() == 200;
        }

        private static boolean isRegisterResponseOK(FY_CLIENT response) {
            return response != null && response.getRegistrResp().getCommonResult().getErrCode() == 200;
        }

        private static boolean isGetSmsResponseOK(FY_CLIENT response) {
            return response != null && response.getGetSmsResp().getCommonResult().getErrCode() == 200;
        }

        private static boolean isCheckSmsResponseOK(FY_CLIENT response) {
            return response != null && response.getCheckSmsResp().getCommonResult().getErrCode() == 200;
        }

        /**
         * 解析参数
         */
        private static void parseProtobufParamsAnnotations(Method method, Object args, HttpStoreRequest httpStoreRequest) {
            // Fills the request's tag, ProtocolParam values, typed request objects and body.
            // Arguments are matched to annotations only by their position in the two flattened
            // lists.
            List<Object> allArgs = new ArrayList<Object>();
            List<Annotation> annotations = new ArrayList<Annotation>();

            addParams(allArgs, args);//展开所有参数
            addAnnotation(annotations, method);//展开所有注解

            // Annotations drive the loop, so an argument without an annotation is never read.
            // Because allArgs.get(i) uses the annotation's index, the two lists must line up.
            for(int i = 0 ; i < annotations.size() ; i++) {
                Annotation annotation = annotations.get(i);
                Class<? extends Annotation> annotationClazz = annotation.annotationType();
                // A non-String tag argument is ignored without any message, and the tag stays
                // unset.
                if(annotationClazz == ProtocolTag.class) {//是tag

                    Object arg = allArgs.get(i);
                    if(arg != null) {
                        if(arg instanceof String) {
                            httpStoreRequest.tag = arg.toString();
                        }
                    }
                } else if(annotationClazz == ProtocolParam.class) {

                    Object arg = allArgs.get(i);
                    if(arg != null) {
                        // With autoFilter on, numeric values of zero or below are left out. For
                        // example, 0 or -1 is dropped and 5 is sent. Only the boxed Short,
                        // Integer, Long, Float and Double types are filtered.
                        boolean autoFilter = ((ProtocolParam)annotation).autoFilter();
                        if(autoFilter) {
                            Class<?> argClass = TypeTools.getClass(arg);
                            //防止数据向上升（short，int，long是无法传Null的，因为他没有null值）
                            if(argClass == Short.class) {
                                if((Short)arg > 0) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), arg);
                                }
                            } else if(argClass == Integer.class) {
                                if((Integer)arg > 0) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), arg);
                                }
                            } else if(argClass == Long.class) {
                                if((Long)arg > 0) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), arg);
                                }
                            } else if(argClass == Float.class) {
                                if((Float)arg > 0) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), arg);
                                }
                            } else if(argClass == Double.class) {
                                if((Double)arg > 0) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), arg);
                                }
                            } else {
                                // Non-numeric values such as strings, booleans or objects are
                                // always put when not null.
                                httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), arg);
                            }
                        } else {
                            // With autoFilter off, zero and negative numbers are kept.
                            httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), arg);
                        }
                    }
                } else if(annotationClazz == ProtocolLoginReqParam.class) {

                    // A typed request object is taken only when it has the expected class. If
                    // several parameters carry the same annotation, the last one that matches
                    // wins.
                    Object arg = allArgs.get(i);
                    if(arg != null) {
                        if(arg instanceof LoginReq) {
                            httpStoreRequest.loginReq = (LoginReq)arg;
                        }
                    }
                } else if(annotationClazz == ProtocolRegisterReqParam.class) {

                    Object arg = allArgs.get(i);
                    if(arg != null) {
                        if(arg instanceof RegisterReq) {
                            httpStoreRequest.registerReq = (RegisterReq)arg;
                        }
                    }
                } else if(annotationClazz == ProtocolGetSmsReqParam.class) {

                    Object arg = allArgs.get(i);
                    if(arg != null) {
                        if(arg instanceof GetSmsReq) {
                            httpStoreRequest.getSmsReq = (GetSmsReq)arg;
                        }
                    }
                } else if(annotationClazz == ProtocolCheckSmsReqParam.class) {

                    Object arg = allArgs.get(i);
                    if(arg != null) {
                        if(arg instanceof CheckSmsReq) {
                            httpStoreRequest.checkSmsReq = (CheckSmsReq)arg;
                        }
                    }
                } else if(annotationClazz == ProtocolBodyParam.class) {

                    // If several parameters carry ProtocolBodyParam, the last one that is not null
                    // replaces the earlier ones.
                    Object arg = allArgs.get(i);
                    if(arg != null) {
                        if(arg instanceof String) {
                            httpStoreRequest.bodyParams = arg.toString();
                        } else {
                            try {
                                // Only fields marked with Gson's Expose annotation are written,
                                // and those that are null are written as JSON null rather than
                                // left out.
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
                                httpStoreRequest.bodyParams = gson.toJson(arg);
                            } catch (Exception e) {
                                // If serialization fails, the body stays null, and the request
                                // falls back to the ProtocolParam values as JSON.
                                httpStoreRequest.bodyParams = null;
                            }
                        }
                    }
                }
            }
        }

        /**
         * 解析Method注解
         *
         * @param method 方法
         * @param httpStoreRequest request
         */
        private static void parseMethodAnnotations(Method method, HttpStoreRequest httpStoreRequest) {
            // Reads the annotations on the interface method itself; parameter annotations are
            // handled separately by parseProtobufParamsAnnotations.
            Annotation[] annotations = method.getAnnotations();

            if(annotations != null) {

                for(int i = 0; i < annotations.length; ++i) {
                    Annotation annotation = annotations[i];
                    Class<? extends Annotation> clazz = annotation.annotationType();
                    if(clazz == ProtocolHost.class) {
                        httpStoreRequest.host = ((ProtocolHost) annotation).value();
                    } else if(clazz == ProtocolClazz.class) {
                        httpStoreRequest.clazz = ((ProtocolClazz) annotation).value();
                    } else if(clazz == ProtocolType.class) {
                        httpStoreRequest.fypbType = ((ProtocolType) annotation).value();
                    } else if(clazz == ProtocolConverter.class) {
                        httpStoreRequest.converter = ((ProtocolConverter) annotation).value();
                    } else if(clazz == ProtocolMethod.class) {
                        httpStoreRequest.methodName = ((ProtocolMethod) annotation).value();
                    }
                }
            } else {
                LogUtils.e(TAG, "annotations is null");
            }

            // Defaults are applied only for fields no annotation set. The protocol class has no
            // default, and invoke checks for it.
            if(httpStoreRequest.host == null) {
                httpStoreRequest.host = Host.Biz;//默认为Biz
            }

            if(httpStoreRequest.converter == null) {
                httpStoreRequest.converter = Converter.ProtoBuf;//默认为ProtoBuf
            }

            if(httpStoreRequest.fypbType == null) {
                httpStoreRequest.fypbType = FYPBType.Common;//默认FYPBType.Common
            }
        }
    }
}
