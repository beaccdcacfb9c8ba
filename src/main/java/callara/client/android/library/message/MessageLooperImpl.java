/*
 * Runs one daemon loop thread that connects, reads and reconnects, and one heartbeat thread per
 * connection, while sends, closes and receiver swaps arrive from other threads. The current
 * connection is the pair mSocketChannel and isConnected. A worker keeps going only while the
 * channel it opened is still mSocketChannel, so closeChannel from any thread stops both the read
 * loop and that channel's heartbeat. mLock serves only to wake the loop from its waits. mWriteLock
 * keeps whole frames from interleaving when several threads send at once.
 */
package callara.client.android.library.message;

import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.utils.LogUtils;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Owns the message socket: connects to the session host of an available
 * account, tells the receiver onConnected (which sends the 81001 login), reads frames for it,
 * ticks onHeartTime on a timer, and reconnects after a drop with a growing wait. While no account
 * is available (a visitor, or logged out) it waits for one, so a later login connects. The
 * receiver decides what may be written and what a frame means.
 */
public class MessageLooperImpl {
    public static final String TAG = "MessageLooperImpl";

    /** Heartbeat tick; the receiver disconnects on the second tick without a reply. */
    public static final long HEART_INTERVAL = 30 * 1000L;

    /** First wait before a reconnect; it doubles on each failure up to MAX_RECONNECT_DELAY. */
    public static final long MIN_RECONNECT_DELAY = 1000L;

    public static final long MAX_RECONNECT_DELAY = 60 * 1000L;

    private static final int CONNECT_TIMEOUT = 15 * 1000;

    /**
     * Each method copies this into a local first, so one call works with one receiver even if
     * setMessageReceiver swaps it meanwhile.
     */
    private volatile IMessageReceiverService mMessageReceiver;
    private volatile SocketChannel mSocketChannel;
    private volatile boolean isConnected = false;
    /** The thread of the current loop; a loop whose thread is no longer this one ends. */
    private volatile Thread mReadThread;
    /**
     * Holds only the heartbeat of the latest connection; closeChannel interrupts it to cut its
     * sleep short.
     */
    private Thread mHeartThread;
    private final Object mLock = new Object();
    private final Object mWriteLock = new Object();

    /**
     * Holder idiom: the instance is created on the first getInstance, and class initialisation
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final MessageLooperImpl INSTANCE = new MessageLooperImpl();
    }

    public static MessageLooperImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MessageLooperImpl() {
    }

    public void setMessageReceiver(IMessageReceiverService messageReceiver) {
        // The receiver is swapped before the close, so a loop that is still connecting sees the
        // new receiver in its check after connect and drops the connection.
        IMessageReceiverService old = mMessageReceiver;
        mMessageReceiver = messageReceiver;
        if (old != messageReceiver) {
            // the connection was logged in for the old receiver: the new one connects afresh
            closeChannel();
        }
        // Wakes a loop that is waiting for an account or a reconnect delay, so the new receiver is
        // tried at once.
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    /**
     * The wait before reconnect attempt number failCount (0 = first): 1 s, 2 s, 4 s ... at most
     * 60 s.
     */
    public static long getReconnectDelay(int failCount) {
        if (failCount <= 0) {
            return MIN_RECONNECT_DELAY;
        }
        // From 16 on the cap applies anyway; stopping here also keeps the long shift from wrapping
        // for large counts.
        if (failCount >= 16) {
            return MAX_RECONNECT_DELAY;
        }
        // Example: failCount 3 gives 1000 << 3 = 8000 ms, and failCount 6 gives 64000, which is
        // capped to 60000.
        return Math.min(MAX_RECONNECT_DELAY, MIN_RECONNECT_DELAY << failCount);
    }

    /**
     * Parses "host:port" (a scheme such as "tcp://" and a trailing path are ignored); null when
     * there is no port.
     */
    public static InetSocketAddress parseSessionHost(String sessionHost) {
        if (TextUtils.isEmpty(sessionHost)) {
            return null;
        }
        String host = sessionHost.trim();
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        // Example: "h:9000/x" is cut at the slash to "h:9000"; its last colon sits at index 1, so
        // the host is "h" and the port 9000.
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        // lastIndexOf means that in "a:b:9000" only the final part is the port and "a:b" stays as
        // the host.
        int colon = host.lastIndexOf(':');
        // colon 0 means an empty host, as in ":9000"; a colon at the end means an empty port, as
        // in "h:"; -1 means no colon at all.
        if (colon <= 0 || colon == host.length() - 1) {
            return null;
        }
        try {
            int port = Integer.parseInt(host.substring(colon + 1));
            // createUnresolved does no DNS lookup here; the name is resolved only when loop builds
            // a fresh InetSocketAddress to connect.
            return InetSocketAddress.createUnresolved(host.substring(0, colon), port);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Before a (re)start: the receiver forgets its login state. */
    public void setupMessageReadThreadPre() {
        IMessageReceiverService receiver = mMessageReceiver;
        if (receiver != null) {
            // A failing receiver, for example one whose process is gone, is logged so that the
            // restart still goes ahead.
            try {
                receiver.reset();
            } catch (Exception e) {
                log("reset fail " + e.getMessage());
            }
        }
    }

    /** Starts the connection thread unless it runs already, else wakes it. */
    public void setupMessageReadThread() {
        synchronized (mLock) {
            // A live loop is reused: waking it cuts its current wait short instead of starting a
            // second loop.
            if (mReadThread != null && mReadThread.isAlive()) {
                mLock.notifyAll();
                return;
            }
            mReadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "MessageLooper");
            // Daemon, so this thread never keeps the process from exiting.
            mReadThread.setDaemon(true);
            mReadThread.start();
        }
    }

    /** Closes the connection; the loop reconnects if the account is still available. */
    public void disConnect(String detail) {
        log("disConnect " + detail);
        // The blocked read then fails, the loop reports onDisConnect and, after a 1 s wait,
        // connects again.
        closeChannel();
    }

    /**
     * Writes a frame when connected and the receiver allows it, then reports success or failure
     * of the write to the receiver.
     */
    public void sendMessage(SocketMessage message) {
        IMessageReceiverService receiver = mMessageReceiver;
        if (message == null || receiver == null) {
            return;
        }
        // Once message and receiver are non-null, every path, including "not connected" and a
        // writeable veto, ends in exactly one success or failure report.
        boolean sent = false;
        try {
            SocketChannel channel = mSocketChannel;
            if (isConnected && channel != null && receiver.writeable(message)) {
                ByteBuffer buffer = ByteBuffer.wrap(SocketMessageParser.parserSocketMessageToBytes(BaseApplication.app, message));
                // write may take only part of the buffer, so it repeats until the frame is out;
                // the lock keeps another thread's frame from landing in the middle.
                synchronized (mWriteLock) {
                    while (buffer.hasRemaining()) {
                        channel.write(buffer);
                    }
                }
                sent = true;
            }
        } catch (Exception e) {
            log("send " + message.getMessageID() + " fail " + e.getMessage());
            // A write error drops the connection, so the loop reconnects instead of sending again
            // on a broken stream.
            closeChannel();
        }
        try {
            if (sent) {
                receiver.onSendMessageSuccess(message);
            } else {
                receiver.onSendMessageFail(message);
            }
        } catch (Exception e) {
            log("report send fail " + e.getMessage());
        }
    }

    /**
     * A receiver that throws counts as having no account, which puts the loop into its one-second
     * poll.
     */
    private boolean accountAvailable(IMessageReceiverService receiver) {
        try {
            return receiver != null && receiver.accountAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    private void loop() {
        // Counts consecutive failed connects; only a connection that passes the stale check resets
        // it.
        int failCount = 0;
        // Ends once another thread is installed as mReadThread, or when it is interrupted during a
        // wait.
        while (Thread.currentThread() == mReadThread) {
            IMessageReceiverService receiver = mMessageReceiver;
            if (!accountAvailable(receiver)) {
                // a visitor or logged out: look again each second, as no login wakes this loop
                synchronized (mLock) {
                    try {
                        mLock.wait(MIN_RECONNECT_DELAY);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                continue;
            }
            boolean connected = false;
            SocketChannel channel = null;
            try {
                InetSocketAddress address = parseSessionHost(receiver.getSessionHost());
                if (address == null) {
                    throw new IllegalStateException("no session host");
                }
                channel = SocketChannel.open();
                // Published before the connect, so closeChannel during a slow connect closes this
                // channel and aborts the attempt.
                mSocketChannel = channel;
                channel.socket().connect(new InetSocketAddress(address.getHostName(), address.getPort()), CONNECT_TIMEOUT);
                isConnected = true;
                // A close or a receiver swap during the connect leaves this channel stale; it is
                // dropped and counted as a failed attempt.
                if (mSocketChannel != channel || mMessageReceiver != receiver) {
                    isConnected = false;
                    throw new IllegalStateException("closed while connecting");
                }
                connected = true;
                failCount = 0;
                log("connected " + address);
                startHeart(channel);
                receiver.onConnected();
                // Reading stops when closeChannel clears isConnected or replaces mSocketChannel,
                // or when parsing or onReceive throws.
                while (isConnected && mSocketChannel == channel) {
                    SocketMessage message = SocketMessageParser.parserBytesToSocketMessage(BaseApplication.app, channel);
                    receiver.onReceive(message);
                }
            } catch (Exception e) {
                log("connection ends: " + e.getMessage());
            }
            // Closes this channel only; if a newer connection already took mSocketChannel, its
            // state is left alone.
            closeChannel(channel);
            // onDisConnect is sent only after onConnected was, so the receiver always gets the two
            // in pairs.
            if (connected) {
                try {
                    receiver.onDisConnect();
                } catch (Exception e) {
                    // receiver gone
                }
            }
            // A failed attempt uses the count before it is raised, so three failures in a row wait
            // 1 s, 2 s and 4 s; after a working connection the wait is 1 s.
            long delay = getReconnectDelay(connected ? 0 : failCount++);
            synchronized (mLock) {
                try {
                    // setMessageReceiver and setupMessageReadThread notify mLock to end this wait
                    // early.
                    mLock.wait(delay);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * The first onHeartTime comes one full interval after connect. The thread checks again after
     * each sleep, so a tick is never delivered for a channel that is no longer current.
     */
    private void startHeart(final SocketChannel channel) {
        mHeartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isConnected && mSocketChannel == channel) {
                    try {
                        Thread.sleep(HEART_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    IMessageReceiverService receiver = mMessageReceiver;
                    if (receiver == null || !isConnected || mSocketChannel != channel) {
                        return;
                    }
                    try {
                        receiver.onHeartTime();
                    } catch (Exception e) {
                        log("heart fail " + e.getMessage());
                    }
                }
            }
        }, "MessageHeart");
        mHeartThread.setDaemon(true);
        mHeartThread.start();
    }

    /** Closes a loop's own channel, and drops the connection state only while it is the current one. */
    private void closeChannel(SocketChannel channel) {
        if (channel == null) {
            return;
        }
        if (mSocketChannel == channel) {
            closeChannel();
        } else {
            try {
                channel.close();
            } catch (Exception e) {
                // closed already
            }
        }
    }

    /**
     * Clearing isConnected first stops the reader and heartbeat at their next check; closing the
     * channel also unblocks a read or connect in progress.
     */
    private void closeChannel() {
        isConnected = false;
        SocketChannel channel = mSocketChannel;
        mSocketChannel = null;
        if (channel != null) {
            try {
                channel.close();
            } catch (Exception e) {
                // closed already
            }
        }
        Thread heart = mHeartThread;
        if (heart != null) {
            heart.interrupt();
        }
    }

    /**
     * Each line goes to both the debug log and the file log.
     */
    private static void log(String msg) {
        LogUtils.d(TAG, msg);
        FileLogUtils.wtf(TAG, msg);
    }
}
