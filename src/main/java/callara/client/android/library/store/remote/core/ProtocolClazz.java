/*
 * Method annotation kept at runtime so it can be read by reflection; its value is the protocol
 * interface class, as in ShopHttpProtocol.class.
 */
package callara.client.android.library.store.remote.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The protocol interface that carries a store method's HTTP call (required).
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolClazz {
    Class<?> value();
}
