package callara.client.android.petstar;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Main class of the start command: runs StartApp in Robolectric and exits with its outcome. The
 * JVM is given -Dhttp.proxyHost/-Dhttp.proxyPort of the replacement server, so every host the app
 * names reaches it.
 */
public class StartAppRunner {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.toString());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
