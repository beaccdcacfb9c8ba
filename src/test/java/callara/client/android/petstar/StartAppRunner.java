/*
 * Ties the server's lifetime to one JUnit run of StartApp: it is up and named as the proxy before
 * the run starts, and it is stopped only after every failure has been printed with its trace.
 */
package callara.client.android.petstar;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import replacement.server.ReplacementServer;

/**
 * Main class of the start command: starts the replacement server on 127.0.0.1, points the JVM's
 * http.proxyHost/http.proxyPort at it (so every host the app names reaches it), runs StartApp in
 * Robolectric and exits with its outcome.
 */
public class StartAppRunner {

    public static void main(String[] args) throws Exception {
        int port = ReplacementServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.out.println("replacement server on 127.0.0.1:" + port);
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.toString());
            System.out.println(failure.getTrace());
        }
        ReplacementServer.stop();
        // System.exit does not return, so the server is stopped first; the status is 0 only when
        // every test passed, otherwise 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
