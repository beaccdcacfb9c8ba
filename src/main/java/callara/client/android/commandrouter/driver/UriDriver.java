/*
 * Splits a link with Android's Uri: the host becomes the handler name, the path minus one leading
 * and one trailing slash the command, and each query name maps to its decoded value.
 */
package callara.client.android.commandrouter.driver;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a link of the form scheme://handler/command?name=value&... into its handler, command and
 * decoded parameters.
 */
public class UriDriver {

    /** One parsed link. */
    public static class Command {
        public final String handler;
        public final String command;
        public final Map<String, String> params;

        public Command(String handler, String command, Map<String, String> params) {
            this.handler = handler;
            this.command = command;
            this.params = params;
        }
    }

    /** Null when the link has no handler or no command. */
    public Command parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Uri.parse does not validate; a malformed link simply yields a null host or path and so a
        // null result.
        Uri uri = Uri.parse(url.trim());
        String handler = uri.getHost();
        String path = uri.getPath();
        if (TextUtils.isEmpty(handler) || TextUtils.isEmpty(path)) {
            return null;
        }
        String command = path.startsWith("/") ? path.substring(1) : path;
        if (command.endsWith("/")) {
            command = command.substring(0, command.length() - 1);
        }
        if (TextUtils.isEmpty(command)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // For a repeated name only the first value is kept.
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return new Command(handler, command, params);
    }
}
