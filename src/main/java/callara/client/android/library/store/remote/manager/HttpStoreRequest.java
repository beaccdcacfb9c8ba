/*
 * Plain mutable record filled from one store call: the tag, the JSON params either whole or as
 * ordered keys, at most one typed request object, and the routing values taken from the method
 * annotations. Fields without an initializer stay null until set.
 */
package callara.client.android.library.store.remote.manager;

import callara.client.android.library.http.HttpProtocolFactory.Converter;
import callara.client.android.library.http.HttpProtocolFactory.FYPBType;
import callara.client.android.library.http.HttpProtocolFactory.Host;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.RegisterReq;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What HttpStoreManager reads from one store method's annotations and arguments.
 */
public class HttpStoreRequest {

    /**
     * The ProtocolTag argument.
     */
    public String tag;
    /**
     * The JSON param given whole by ProtocolBodyParam; when empty, protobufParams is sent.
     */
    public String bodyParams;
    /**
     * The ProtocolParam keys, in parameter order.
     */
    public Map<String, Object> protobufParams = new LinkedHashMap<String, Object>();

    /**
     * Typed requests for LOGIN_REQ, REGISTR_REQ, GETSMSCODE_REQ and CHECKSMSCODE_REQ, each from
     * its matching Protocol...ReqParam annotation.
     */
    public LoginReq loginReq;
    public RegisterReq registerReq;
    public GetSmsReq getSmsReq;
    public CheckSmsReq checkSmsReq;

    /**
     * Values of ProtocolHost, ProtocolClazz, ProtocolType and ProtocolConverter respectively.
     */
    public Host host;
    public Class<?> clazz;
    public FYPBType fypbType;
    public Converter converter;
    /**
     * The protocol method's name, when it differs from the store method's.
     */
    public String methodName;
}
