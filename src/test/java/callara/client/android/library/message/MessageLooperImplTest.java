/*
 * Plain JUnit checks of two static helpers of MessageLooperImpl: the reconnect back-off and the
 * parsing of the session host string.
 */
package callara.client.android.library.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;

import org.junit.Test;

public class MessageLooperImplTest {

    @Test
    public void reconnectWaitDoublesFromOneSecondUpToOneMinute() {
        assertEquals(1000L, MessageLooperImpl.getReconnectDelay(0));
        assertEquals(2000L, MessageLooperImpl.getReconnectDelay(1));
        assertEquals(32000L, MessageLooperImpl.getReconnectDelay(5));
        // 1000 × 2^attempt: attempt 5 gives 32000, while attempt 6 would give 64000 and is capped
        // at 60000, as is any later attempt.
        assertEquals(60000L, MessageLooperImpl.getReconnectDelay(6));
        assertEquals(60000L, MessageLooperImpl.getReconnectDelay(40));
    }

    @Test
    public void sessionHostIsHostAndPortWithOrWithoutScheme() {
        // The scheme and the trailing slash are dropped, leaving host and port.
        InetSocketAddress address = MessageLooperImpl.parseSessionHost("tcp://localhost:9001/");
        assertEquals("localhost", address.getHostName());
        assertEquals(9001, address.getPort());
        assertEquals(9002, MessageLooperImpl.parseSessionHost("localhost:9002").getPort());
        // A host with no port, or an empty string, gives no address: null.
        assertNull(MessageLooperImpl.parseSessionHost("localhost"));
        assertNull(MessageLooperImpl.parseSessionHost(""));
    }
}
