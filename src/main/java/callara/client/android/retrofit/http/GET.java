/*
 * Marks a method as a GET. RestAdapter appends the value to the endpoint without adding a slash,
 * and sends no @Body or @Field data.
 */
package callara.client.android.retrofit.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sends the call as a GET to the endpoint plus this path; @Query parameters go in the URL.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GET {
    String value();
}
