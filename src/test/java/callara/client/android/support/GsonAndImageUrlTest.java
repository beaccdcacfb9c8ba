/*
 * Calls three helpers directly under Robolectric and checks the returned values:
 * GsonUtils.parseIfNull, the ImageDisplayer URL builders, and ClientException wrapping.
 */
package callara.client.android.support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.exception.ClientException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GsonAndImageUrlTest {

    static class Bean {
        int id;
        String name;
    }

    /** parseIfNull never throws: bad or empty JSON gives null, a null object gives "". */
    @Test
    public void parseIfNullSwallowsBadInput() {
        GsonUtils gson = GsonUtils.getInstance();
        assertNull(gson.parseIfNull(Bean.class, "{not json"));
        assertNull(gson.parseIfNull(Bean.class, ""));
        assertEquals("", gson.parseIfNull(null));
        // Well-formed JSON is mapped onto the fields, so id comes back as 3.
        Bean bean = gson.parseIfNull(Bean.class, "{\"id\":3,\"name\":\"a\"}");
        assertEquals(3, bean.id);
    }

    /** Size parameters go only on web URLs that have no query yet; local files stay as they are. */
    @Test
    public void imageParamsOnlyOnPlainWebUrls() {
        assertEquals("http://h/f/1?imageView2/1/w/60/h/60", ImageDisplayer.getS60PicUrl("http://h/f/1"));
        assertEquals("http://h/f/1?x=1", ImageDisplayer.getWebPPicUrl("http://h/f/1?x=1"));
        // A file URI is returned unchanged, even though it has no query.
        assertEquals("file:///sdcard/a.jpg", ImageDisplayer.getWebP160PicUrl("file:///sdcard/a.jpg"));
        // A null URL is passed through as null instead of throwing.
        assertNull(ImageDisplayer.getWebPWh320PicUrl(null));
    }

    /** A wrapped ClientException keeps its code and detail for the caller's checks and toasts. */
    @Test
    public void wrappedClientExceptionKeepsCodeAndDetail() {
        ClientException inner = new ClientException(6103, "deleted");
        // The outer exception copies code and detail from the inner one and returns the inner one
        // from getException().
        ClientException outer = new ClientException(inner);
        assertEquals(6103, outer.getCode());
        assertEquals("deleted", outer.getDetail());
        assertSame(inner, outer.getException());
        // Wrapping any other exception takes the detail from that exception's message.
        assertEquals("boom", new ClientException(new IllegalStateException("boom")).getDetail());
    }
}
