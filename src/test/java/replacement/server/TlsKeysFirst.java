/*
 * Creates the TLS keys once, before any test runs, unless a run has already set them up through
 * the system property.
 */
package replacement.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's run listener (pom.xml): makes the https proxy's certificate and the trust store that
 * trusts it before the first test, since the first app of the JVM keeps the trust it finds then,
 * before any test starts the server.
 */
public class TlsKeysFirst extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        // If the property is already set, the existing keys are kept as they are.
        if (System.getProperty(PlaceEndpoints.KEYS_PROPERTY) == null) {
            PlaceEndpoints.makeKeys();
        }
    }
}
