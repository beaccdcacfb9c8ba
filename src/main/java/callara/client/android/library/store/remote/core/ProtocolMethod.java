/*
 * Method annotation kept at runtime for reflection that renames the call on the protocol side.
 */
package callara.client.android.library.store.remote.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The protocol method to call when its name differs from the store method's.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolMethod {
    /**
     * Exact method name on the interface given by ProtocolClazz.
     */
    String value();
}
