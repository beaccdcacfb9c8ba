/*
 * Drives the message socket over raw TCP, alongside the HTTP calls that register users and create
 * likes. Each Client opens a socket to the host and port taken from the server's session url and
 * logs in with an HTTP session id. It then sends encrypted frames and reads plain answers one at a
 * time. The tests follow a message by pairing frame ids: the sender's send, its reply, the
 * receiver's delivery, and for an offline receiver the batch on login and the acknowledgement that
 * clears it.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;

/**
 * The message socket with frames built as SocketMessageParser builds them:
 * login, heartbeat, a chat message relayed from one user to another and a like's counter.
 */
public class MessageSocketTest {

    @Rule
    public final ServerCalls calls = new ServerCalls();
    private String host;
    private int port;

    @Before
    public void setUp() throws Exception {
        // The session url ends in :port, so it is split at the last colon; a value such as x:9000
        // gives host x and port 9000.
        String session = calls.server.urls().get("session").getAsString();
        host = session.substring(0, session.lastIndexOf(':'));
        port = Integer.parseInt(session.substring(session.lastIndexOf(':') + 1));
    }

    @Test
    public void aChatMessageSentByOneUserReachesTheOther() throws Exception {
        String a = calls.register("a@chat.example", "Ann");
        String b = calls.register("b@chat.example", "Bob");
        Client ann = new Client(a);
        Client bob = new Client(b);

        // The client picks flag 77, and the sender's reply must echo it back unchanged.
        ann.send(81002, "{\"flag\":77,\"msgtype\":1,\"targetid\":" + calls.uid(b) + ",\"type\":1,\"content\":\"hi Bob\"}");
        JsonObject sent = ann.expect(82002);
        assertEquals(77, sent.get("flag").getAsLong());
        assertEquals(0, sent.get("code").getAsInt());

        JsonObject received = bob.expect(81003);
        assertEquals("hi Bob", received.get("content").getAsString());
        // The delivered message carries the same msgid that the sender's reply reported, and it
        // names the sender's uid in its user object.
        assertEquals(sent.get("msgid").getAsLong(), received.get("msgid").getAsLong());
        assertEquals(calls.uid(a), received.getAsJsonObject("user").get("uid").getAsLong());
        ann.close();
        bob.close();
    }

    @Test
    public void anOfflineUserGetsTheMessageAsABatchUntilItAcknowledgesIt() throws Exception {
        String a = calls.register("c@chat.example", "Cat");
        String b = calls.register("d@chat.example", "Dan");
        Client cat = new Client(a);
        // Dan has no socket yet, so the message has to wait until Dan logs in.
        cat.send(81002, "{\"flag\":1,\"msgtype\":1,\"targetid\":" + calls.uid(b) + ",\"type\":1,\"content\":\"later\"}");
        cat.expect(82002);

        Client dan = new Client(b);
        // The batch arrives straight after Dan's login reply, before anything Dan sends.
        JsonArray batch = dan.expect(81010).getAsJsonArray("messages");
        assertEquals(1, batch.size());
        long msgid = batch.get(0).getAsJsonObject().get("msgid").getAsLong();
        dan.send(81009, "{\"msgid\":" + msgid + ",\"type\":2}");
        // a connection's frames are handled in order, other connections' in parallel: the
        // heartbeat reply shows the ack was handled before the next login on a new socket
        dan.send(81004, "");
        dan.expect(82004);
        dan.close();

        // acknowledged: the next login brings no batch, the heartbeat reply comes next
        Client again = new Client(b);
        again.send(81004, "");
        // This uses next and not expect, so a second batch would fail here and show its own id.
        assertEquals(82004, again.next());
        again.close();
        cat.close();
    }

    @Test
    public void aLikeReachesThePostsOwnerAsALikeCounter() throws Exception {
        String owner = calls.register("e@chat.example", "Eve");
        String fan = calls.register("f@chat.example", "Fay");
        // The post is added directly on the server, in circle 1.
        long post = CircleEndpoints.addPost(calls.server, calls.uid(owner), 1, 0, "my walk").id;
        Client eve = new Client(owner);

        calls.ok("/common/post/doLike", owner, "{\"targetId\":" + post + ",\"dynamicType\":2}");
        calls.ok("/common/post/doLike", fan, "{\"targetId\":" + post + ",\"dynamicType\":2}");
        // the owner's own like sends nothing: the fan's counter is the next frame
        JsonObject counter = eve.expect(81015);
        assertEquals(1, counter.get("num").getAsInt());
        assertEquals("Fay liked your post", counter.get("content").getAsString());
        eve.close();
    }

    /** A socket client logged in with an HTTP session (81001, answered by 82001). */
    private class Client {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        /**
         * Holds the body of the last frame read. next overwrites it, so expect returns it before
         * any other read.
         */
        JsonObject body;

        Client(String session) throws Exception {
            socket = new Socket(host, port);
            // A five-second read timeout turns a frame that never arrives into a failure instead
            // of a hang.
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            // Every Client logs in first, and the login reply must be the first frame or
            // construction fails.
            send(81001, "{\"key\":\"" + session + "\",\"plat\":1,\"version\":440,\"type\":1}");
            assertEquals(82001, next());
        }

        /** Writes a frame as the client does: head C1, flags 80, content encrypted. */
        void send(int id, String json) throws Exception {
            // An empty body is sent as zero content bytes with no encryption, as the heartbeats
            // are.
            byte[] content = json.isEmpty() ? new byte[0] : Envelope.aes(Cipher.ENCRYPT_MODE, json.getBytes("UTF-8"));
            // The header is ten bytes: the head and flag bytes, the 4-byte id and the 4-byte
            // content length, big-endian as ByteBuffer writes by default. A heartbeat is therefore
            // a 10-byte frame.
            out.write(ByteBuffer.allocate(10 + content.length).put((byte) 0xC1).put((byte) 0x80)
                    .putInt(id).putInt(content.length).put(content).array());
            out.flush();
        }

        /** Reads the next frame (answers are plain) and returns its id. */
        int next() throws Exception {
            // The head byte is read but not checked. The flag byte must be 0, because answers come
            // unencrypted.
            in.readUnsignedByte();
            assertEquals(0, in.readUnsignedByte());
            int id = in.readInt();
            byte[] content = new byte[in.readInt()];
            in.readFully(content);
            // The content is parsed as JSON into body, and the id is returned so callers can check
            // which frame arrived.
            body = Call.parseObject(new String(content, "UTF-8"));
            return id;
        }

        JsonObject expect(int id) throws Exception {
            assertEquals(id, next());
            return body;
        }

        void close() throws Exception {
            socket.close();
        }
    }
}
