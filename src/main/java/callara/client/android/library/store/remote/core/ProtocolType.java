/*
 * Method annotation kept at runtime for reflection; it selects the FYPBType of the request a store
 * method fills.
 */
package callara.client.android.library.store.remote.core;

import callara.client.android.library.http.HttpProtocolFactory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Which request of the FYPB envelope a store method fills (Common when absent).
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolType {
    /**
     * Chosen from HttpProtocolFactory.FYPBType.
     */
    HttpProtocolFactory.FYPBType value();
}
