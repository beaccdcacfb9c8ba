/*
 * Marks a CommandHandler class with the link host it serves; kept at runtime so CommandRouter can
 * read it when built.
 */
package callara.client.android.commandrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the handler a CommandHandler class serves (the host of the link).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HandlerAlias {
    String value();
}
