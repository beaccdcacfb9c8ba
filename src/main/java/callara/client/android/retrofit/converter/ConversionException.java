/*
 * Checked failure a Converter throws when a body cannot become the requested type. RestAdapter
 * wraps it as a CONVERSION error.
 */
package callara.client.android.retrofit.converter;

/**
 * A response body could not be turned into the return type.
 */
public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(Throwable throwable) {
        super(throwable);
    }
}
