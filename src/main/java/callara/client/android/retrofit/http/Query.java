/*
 * Names one URL query parameter. RestAdapter percent-encodes the name and the parameter's
 * String.valueOf text, and adds them for GET and POST alike.
 */
package callara.client.android.retrofit.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One name=value pair of the URL query; a null value is left out.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
    String value();
}
