/*
 * Method annotation kept at runtime for reflection; its value chooses the encoding from
 * HttpProtocolFactory.Converter.
 */
package callara.client.android.library.store.remote.core;

import callara.client.android.library.http.HttpProtocolFactory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a store method's call is encoded (ProtoBuf when absent).
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolConverter {
    /**
     * HttpSinaStore sets Json here; the shop and tally stores leave it out.
     */
    HttpProtocolFactory.Converter value();
}
