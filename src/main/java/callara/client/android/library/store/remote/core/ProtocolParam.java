/*
 * Parameter annotation kept at runtime for reflection; name is the JSON key the argument is stored
 * under.
 */
package callara.client.android.library.store.remote.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One key of the JSON param object. A null value is left out; with autoFilter a number of 0 or less is left out too.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtocolParam {
    String name();

    /**
     * Example: with autoFilter a taskType of 0 or -1 is left out and 3 is sent; without it 0 is
     * sent as 0.
     */
    boolean autoFilter() default false;
}
