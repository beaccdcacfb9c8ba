/*
 * Method annotation kept at runtime for reflection; its value picks the target from
 * HttpProtocolFactory.Host.
 */
package callara.client.android.library.store.remote.core;

import callara.client.android.library.http.HttpProtocolFactory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The host a store method is sent to (Biz when absent).
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolHost {
    /**
     * HttpSinaStore sets Weibo; stores without it use the default.
     */
    HttpProtocolFactory.Host value();
}
