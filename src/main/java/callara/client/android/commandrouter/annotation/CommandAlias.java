/*
 * Marks a public handler method with the command name that selects it; runtime retention lets
 * CommandRouter read it reflectively.
 */
package callara.client.android.commandrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the command a handler method serves (the path after the handler).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommandAlias {
    String value();
}
