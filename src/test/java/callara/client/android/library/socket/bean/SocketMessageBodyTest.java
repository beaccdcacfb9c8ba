/*
 * Checks that ReceiveMessageResponseBody.toString() parses as JSON carrying its fields, and that
 * GsonUtils reads a SendMessageResponseBody with a long flag, a negative code and error text.
 */
package callara.client.android.library.socket.bean;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.support.GsonUtils;

import static org.junit.Assert.assertEquals;

/**
 * Socket bodies go on the wire as their JSON (protocol 81009/81018 acks use toString()).
 * A plain Application is enough: the beans need no app start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketMessageBodyTest {

    @Test
    public void ackBodyToStringIsItsJson() throws Exception {
        ReceiveMessageResponseBody body = new ReceiveMessageResponseBody();
        // Above the int maximum of 2147483647, so the JSON has to keep it as a long.
        body.msgid = 123456789012L;
        body.type = 2;

        // Parsed with org.json, so toString() must be valid JSON, not just text that contains the
        // values.
        JSONObject json = new JSONObject(body.toString());
        assertEquals(123456789012L, json.getLong("msgid"));
        assertEquals(2, json.getInt("type"));
    }

    @Test
    public void sendResultKeepsLongFlagAndErrorText() {
        // 82002/83002: the flag is the local System.nanoTime() id, far beyond int range
        SendMessageResponseBody body = GsonUtils.getInstance().parseIfNull(SendMessageResponseBody.class,
                "{\"flag\":98765432109876,\"msgid\":5,\"code\":-300,\"error\":\"blocked\"}");

        assertEquals(98765432109876L, body.flag);
        assertEquals(-300, body.code);
        assertEquals("blocked", body.error);
    }
}
