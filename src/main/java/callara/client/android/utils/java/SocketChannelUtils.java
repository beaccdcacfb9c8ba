/*
 * Answers whether a SocketChannel can be used right now; a null channel counts as not connected.
 */
package callara.client.android.utils.java;

import java.nio.channels.SocketChannel;

public class SocketChannelUtils {

    private SocketChannelUtils() {
    }

    /** True while the channel is open and connected. */
    public static boolean isConnect(SocketChannel channel) {
        return channel != null && channel.isOpen() && channel.isConnected();
    }
}
