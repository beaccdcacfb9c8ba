/*
 * Implements Converter with one Gson instance. Responses are decoded in the charset named by their
 * Content-Type. Request bodies are always encoded in memory as UTF-8 JSON.
 */
package callara.client.android.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * Reads and writes JSON with Gson. The charset comes from the mime type, UTF-8 when none.
 */
public class GsonConverter implements Converter {
    private static final String UTF_8 = "UTF-8";

    private final Gson gson;

    public GsonConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        InputStreamReader reader = null;
        try {
            // An unknown charset name makes InputStreamReader throw UnsupportedEncodingException,
            // which is an IOException, so it surfaces as a ConversionException.
            reader = new InputStreamReader(body.in(), charsetOf(body.mimeType()));
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            throw new ConversionException(e);
        } catch (JsonParseException e) {
            // Gson reports malformed JSON and type mismatches as JsonParseException subclasses,
            // and both reach RestAdapter as CONVERSION errors.
            throw new ConversionException(e);
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the response stream. A failure to close is
                    // ignored because the result is already decided.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new TypedByteArray("application/json; charset=UTF-8", gson.toJson(object).getBytes(UTF_8));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch cannot be reached.
            throw new AssertionError(e);
        }
    }

    // "text/json; charset=GBK" -> "GBK"
    private static String charsetOf(String mimeType) {
        if (mimeType != null) {
            // Part 0 is the media type itself, so scanning starts at 1. The key match ignores
            // case, so "CHARSET=utf-8" also works, and quotes are stripped, so charset="GBK" gives
            // GBK.
            String[] parts = mimeType.split(";");
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        // Used when there is no mime type, or no charset parameter in it.
        return UTF_8;
    }
}
