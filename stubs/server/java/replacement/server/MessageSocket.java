package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

/**
 * Replacement server (not the app's code): the message socket the app's MessageLooperImpl
 * connects to. A plain TCP server on the loopback address
 * whose "host:port" the login answers hand out as urls.session. It logs a socket in with the
 * HTTP session (81001), answers heartbeats (81004), and relays chat messages (81002) from one
 * logged-in user to another: the sender gets 82002 with the message id, the receiver 81003 while
 * online, or the unacknowledged ones as one 81010 after its next login, until it acks them (81009).
 * Notices of other areas (the comment and like counters 81014, 81015) go to the user's connections
 * online at the time; a gift sent reaches its receiver as a chat message (type 11) from the sender.
 * Frames: head byte, flags (bit 7 encrypted with the shared key, bit 6 gzip), id, length, JSON.
 * It answers plain (flags 0). It closes itself once its ReplacementServer is stopped.
 */
public class MessageSocket {
    /** Client to server. */
    static final int LOGIN = 81001;
    static final int SEND = 81002;
    static final int HEARTBEAT = 81004;
    static final int LOGOUT = 81005;
    static final int ACK = 81009;
    /** Server to client. */
    static final int LOGIN_OK = 82001;
    static final int LOGIN_FAIL = 83001;
    static final int HEARTBEAT_REPLY = 82004;
    static final int NOT_LOGGED_IN = 81006;
    static final int NO_PERMISSION = 81008;
    static final int LOGGED_IN_ELSEWHERE = 81011;
    static final int SEND_OK = 82002;
    static final int SEND_FAIL = 83002;
    static final int PUSH = 81003;
    static final int PUSH_BATCH = 81010;
    /** Counters of new comments and of new likes on the user's posts (num, createTime, content). */
    static final int COMMENT_COUNT = 81014;
    static final int LIKE_COUNT = 81015;
    /** Chat message type of a gift. */
    static final int TYPE_GIFT = 11;

    /** The socket of each running server. */
    private static final Map<ReplacementServer, MessageSocket> SOCKETS = new java.util.WeakHashMap<ReplacementServer, MessageSocket>();

    /** 82002 code for a message the receiver's blacklist stopped. */
    static final int CODE_BLACKLISTED = -300;

    /** Longest frame body read (a chat message is small). */
    static final int MAX_BODY = 1024 * 1024;
    /** A server never started is given this long before its socket closes. */
    static final long START_WAIT = 10 * 1000L;

    /** One client connection. */
    class Connection {
        final Socket socket;
        final OutputStream out;
        volatile long uid;
        volatile String key;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(int id, JsonObject body) {
            byte[] content = body == null ? new byte[0] : body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            byte[] frame = ByteBuffer.allocate(10 + content.length).put((byte) 0xC0).put((byte) 0)
                    .putInt(id).putInt(content.length).put(content).array();
            try {
                synchronized (out) {
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
            offline(this);
        }
    }

    private final ReplacementServer server;
    private final ServerSocket serverSocket;
    private final Map<Long, List<Connection>> online = new HashMap<Long, List<Connection>>();
    /** Receiver uid to the 81003 bodies it has not acknowledged, oldest first. */
    private final Map<Long, List<JsonObject>> unacked = new HashMap<Long, List<JsonObject>>();
    private long nextMsgId = 1;
    private long lastTime;

    MessageSocket(ReplacementServer server) throws IOException {
        this.server = server;
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        serverSocket.setSoTimeout(500);
    }

    /** Opens the socket server for a ReplacementServer and names it in the login answers. */
    static void register(final ReplacementServer server) {
        final MessageSocket socket;
        try {
            socket = new MessageSocket(server);
        } catch (IOException e) {
            throw new IllegalStateException("message socket: " + e.getMessage(), e);
        }
        server.setSessionHost(socket.hostAndPort());
        synchronized (SOCKETS) {
            SOCKETS.put(server, socket);
        }
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                socket.acceptLoop();
            }
        }, "replacement-message-socket");
        accept.setDaemon(true);
        accept.start();
    }

    String hostAndPort() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        long started = System.currentTimeMillis();
        boolean seenRunning = false;
        while (!serverSocket.isClosed()) {
            // the socket lives as long as its server runs
            boolean running = ReplacementServer.get() == server;
            seenRunning |= running;
            if (!running && (seenRunning || System.currentTimeMillis() - started > START_WAIT)) {
                shutdown();
                return;
            }
            try {
                final Socket client = serverSocket.accept();
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "replacement-message-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (SocketTimeoutException e) {
                // look at the server again
            } catch (IOException e) {
                shutdown();
                return;
            }
        }
    }

    private void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed already
        }
        List<Connection> all = new ArrayList<Connection>();
        synchronized (this) {
            for (List<Connection> list : online.values()) {
                all.addAll(list);
            }
        }
        for (Connection connection : all) {
            connection.close();
        }
    }

    private void serve(Socket client) {
        Connection connection;
        try {
            connection = new Connection(client);
        } catch (IOException e) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                in.readUnsignedByte();
                int flags = in.readUnsignedByte();
                int id = in.readInt();
                int length = in.readInt();
                if (length < 0 || length > MAX_BODY) {
                    break;
                }
                byte[] content = new byte[length];
                in.readFully(content);
                JsonObject body = Call.parseObject(length == 0 ? "" : decode(flags, content));
                handle(connection, id, body);
                if (id == LOGOUT) {
                    break;
                }
            }
        } catch (Exception e) {
            // the client went away or sent what it never sends
        }
        connection.close();
    }

    /** Un-gzips (bit 6), then decrypts (bit 7), as the client packs: encrypt, then gzip. */
    static String decode(int flags, byte[] content) throws Exception {
        if ((flags & 0x40) != 0) {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(content));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            content = out.toByteArray();
        }
        if ((flags & 0x80) != 0) {
            content = Envelope.aes(Cipher.DECRYPT_MODE, content);
        }
        return new String(content, "UTF-8");
    }

    void handle(Connection connection, int id, JsonObject body) {
        switch (id) {
            case LOGIN:
                login(connection, body);
                break;
            case HEARTBEAT:
                connection.send(HEARTBEAT_REPLY, null);
                if (connection.uid <= 0) {
                    connection.send(NOT_LOGGED_IN, null);
                }
                break;
            case SEND:
                if (connection.uid <= 0) {
                    connection.send(NOT_LOGGED_IN, null);
                } else {
                    relay(connection, body);
                }
                break;
            case ACK:
                if (connection.uid > 0) {
                    ack(connection.uid, longOf(body, "msgid"), (int) longOf(body, "type"));
                }
                break;
            case LOGOUT:
                offline(connection);
                connection.uid = 0;
                break;
            default:
                // notice acks and the like: nothing is kept for them
                break;
        }
    }

    private void login(Connection connection, JsonObject body) {
        String key = body.has("key") ? body.get("key").getAsString() : "";
        Sessions.Session session = server.sessions().find(key);
        if (session == null) {
            // the client logs in again over HTTP and comes back with the new session
            connection.send(NO_PERMISSION, null);
            return;
        }
        if (session.isVisitor()) {
            connection.send(LOGIN_FAIL, null);
            return;
        }
        List<Connection> elsewhere = new ArrayList<Connection>();
        List<JsonObject> waiting;
        synchronized (this) {
            offlineLocked(connection);
            connection.uid = session.uid;
            connection.key = key;
            List<Connection> list = online.get(session.uid);
            if (list == null) {
                list = new ArrayList<Connection>();
                online.put(session.uid, list);
            }
            for (Connection other : new ArrayList<Connection>(list)) {
                if (!key.equals(other.key) && server.sessions().find(other.key) != null) {
                    // another live session of the user: that device is logged out
                    elsewhere.add(other);
                }
                list.remove(other);
            }
            list.add(connection);
            waiting = new ArrayList<JsonObject>(unackedOf(session.uid));
            // sent under the lock: a message relayed meanwhile is pushed after 82001 and the
            // batch, never before (the client writes no ack before 82001)
            JsonObject ok = new JsonObject();
            ok.addProperty("loginSessionTime", System.currentTimeMillis());
            connection.send(LOGIN_OK, ok);
            if (!waiting.isEmpty()) {
                JsonArray messages = new JsonArray();
                for (JsonObject message : waiting) {
                    messages.add(message);
                }
                JsonObject batch = new JsonObject();
                batch.add("messages", messages);
                connection.send(PUSH_BATCH, batch);
            }
        }
        for (Connection other : elsewhere) {
            other.send(LOGGED_IN_ELSEWHERE, null);
        }
    }

    private void relay(Connection connection, JsonObject body) {
        long sender = connection.uid;
        long flag = longOf(body, "flag");
        long target = longOf(body, "targetid");
        JsonElement content = body.get("content");
        String attachment = body.has("attachment") && !body.get("attachment").isJsonNull() ? body.get("attachment").getAsString() : "";
        String error = null;
        if (target <= 0 || server.accounts().user(target) == null) {
            error = "user not found";
        } else if (target == sender) {
            error = "cannot send to yourself";
        } else if ((content == null || content.isJsonNull() || (content.isJsonPrimitive() && content.getAsString().isEmpty()))
                && attachment.isEmpty()) {
            error = "empty message";
        }
        if (error != null) {
            JsonObject fail = new JsonObject();
            fail.addProperty("flag", flag);
            fail.addProperty("error", error);
            connection.send(SEND_FAIL, fail);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("flag", flag);
        if (People.of(server).blocks(target, sender)) {
            // the receiver blocked the sender: accepted, never delivered
            reply.addProperty("msgid", 0);
            reply.addProperty("code", CODE_BLACKLISTED);
            connection.send(SEND_OK, reply);
            return;
        }
        List<Connection> receivers = new ArrayList<Connection>();
        JsonObject message = keep(sender, target, body.has("msgtype") ? body.get("msgtype").getAsInt() : 1,
                body.has("type") ? body.get("type").getAsInt() : 1, content, attachment, receivers);
        reply.addProperty("msgid", message.get("msgid").getAsLong());
        reply.addProperty("code", 0);
        connection.send(SEND_OK, reply);
        for (Connection receiver : receivers) {
            receiver.send(PUSH, message);
        }
    }

    /** Stamps a chat message from sender, keeps it for target until acked; receivers gets target's connections online. */
    private JsonObject keep(long sender, long target, int msgtype, int type, JsonElement content, String attachment,
                            List<Connection> receivers) {
        JsonObject user = PeopleEndpoints.userBean(server, target, sender);
        JsonObject message = new JsonObject();
        synchronized (this) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            message.addProperty("msgid", nextMsgId++);
            message.addProperty("datetime", lastTime);
            message.addProperty("msgtype", msgtype);
            message.addProperty("type", type);
            message.add("content", content == null ? new JsonObject() : content.deepCopy());
            message.addProperty("attachment", attachment);
            message.add("user", user);
            unackedOf(target).add(message);
            List<Connection> list = online.get(target);
            if (list != null) {
                receivers.addAll(list);
            }
        }
        return message;
    }

    /** The socket of a running server, null when it has none. */
    private static MessageSocket of(ReplacementServer server) {
        synchronized (SOCKETS) {
            return SOCKETS.get(server);
        }
    }

    /**
     * A chat message the server writes on sender's behalf (a gift, type 11): target gets it as
     * any message from sender, pushed while online or in the batch after its next login.
     */
    static void deliver(ReplacementServer server, long sender, long target, int type, JsonObject content) {
        MessageSocket socket = of(server);
        if (socket == null || People.of(server).blocks(target, sender)) {
            return;
        }
        List<Connection> receivers = new ArrayList<Connection>();
        JsonObject message = socket.keep(sender, target, 1, type, content, "", receivers);
        for (Connection receiver : receivers) {
            receiver.send(PUSH, message);
        }
    }

    /** Sends a notice frame to every connection of uid that is online now (none is kept for later). */
    static void notice(ReplacementServer server, long uid, int id, JsonObject body) {
        MessageSocket socket = of(server);
        if (socket == null) {
            return;
        }
        List<Connection> receivers;
        synchronized (socket) {
            List<Connection> list = socket.online.get(uid);
            receivers = list == null ? new ArrayList<Connection>() : new ArrayList<Connection>(list);
        }
        for (Connection receiver : receivers) {
            receiver.send(id, body);
        }
    }

    /** Type 1 acknowledges one message, type 2 a batch up to and including msgid. */
    synchronized void ack(long uid, long msgid, int type) {
        Iterator<JsonObject> it = unackedOf(uid).iterator();
        while (it.hasNext()) {
            long id = it.next().get("msgid").getAsLong();
            if (id == msgid || (type == 2 && id <= msgid)) {
                it.remove();
            }
        }
    }

    private List<JsonObject> unackedOf(long uid) {
        List<JsonObject> list = unacked.get(uid);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            unacked.put(uid, list);
        }
        return list;
    }

    synchronized void offline(Connection connection) {
        offlineLocked(connection);
    }

    private void offlineLocked(Connection connection) {
        List<Connection> list = online.get(connection.uid);
        if (list != null) {
            list.remove(connection);
        }
    }

    static long longOf(JsonObject body, String name) {
        JsonElement e = body.get(name);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
