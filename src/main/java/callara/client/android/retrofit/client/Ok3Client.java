/*
 * Wraps the single OkHttpClient that RestAdapter uses to send each request synchronously. It also
 * lets callers cancel calls by the tag that @Tag put on the request.
 */
package callara.client.android.retrofit.client;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests through one OkHttpClient, on the caller's thread. The client's own proxy
 * selector is used, so http.proxyHost/http.proxyPort apply.
 */
public class Ok3Client {
    private final OkHttpClient client;

    public Ok3Client(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("client");
        }
        this.client = client;
    }

    public Response execute(Request request) throws IOException {
        // Blocks until the response headers arrive. The caller owns the returned Response and must
        // close its body, as RestAdapter does.
        return client.newCall(request).execute();
    }

    /**
     * Cancels every queued or running call whose request carries this tag.
     */
    public void cancel(String tag) {
        // A null tag matches nothing, so the method returns at once.
        if (tag == null) {
            return;
        }
        // Both lists are checked because a call may still be waiting or may already be executing.
        // The running list includes synchronous calls like the ones execute() makes.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
