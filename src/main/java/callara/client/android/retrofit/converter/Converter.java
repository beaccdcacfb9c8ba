/*
 * Both directions of body mapping for RestAdapter. toBody serializes @Body arguments into
 * requests, and fromBody deserializes 2xx responses into the called method's return type.
 */
package callara.client.android.retrofit.converter;

import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.lang.reflect.Type;

/**
 * Turns objects into request bodies and response bodies into objects.
 */
public interface Converter {

    /**
     * @param body the response body
     * @param type the generic return type of the called method
     */
    Object fromBody(TypedInput body, Type type) throws ConversionException;

    TypedOutput toBody(Object object);
}
