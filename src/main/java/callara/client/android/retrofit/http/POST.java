/*
 * Marks a method as a POST. The body is the form if @FormUrlEncoded is present, otherwise the
 * @Body, otherwise an empty body.
 */
package callara.client.android.retrofit.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sends the call as a POST to the endpoint plus this path.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface POST {
    String value();
}
