/*
 * Marks a handler method parameter with the query name that fills it; unmarked parameters receive
 * the caller's context.
 */
package callara.client.android.commandrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the link parameter that fills this method parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ParamAlias {
    String value();
}
