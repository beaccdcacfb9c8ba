/*
 * Checks that CommandRouter, built with a UriDriver, the UserHandler and the general value
 * converters, maps a link's host and path to a handler method by their aliases. Query parameters
 * become method arguments through ParamAlias. JUnit makes a new test instance per test, so the
 * fields start fresh each time.
 */
package callara.client.android.commandrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;

@RunWith(RobolectricTestRunner.class)
public class CommandRouterTest {

    /**
     * -1 to start, so a later 0 proves the handler ran and assigned the default.
     */
    private long mUid = -1;
    private String mCallback;
    private int mCalls;

    @HandlerAlias("user")
    public class UserHandler extends CommandHandler {
        @CommandAlias("chat")
        public void chat(Object context, @ParamAlias("uid") long uid, @ParamAlias("callback") String callback) {
            mUid = uid;
            mCallback = callback;
            mCalls++;
        }
    }

    private CommandRouter newRouter() {
        return new CommandRouterBuilder().setDriver(new UriDriver())
                .addCommandHandler(new UserHandler())
                .addGeneralValueConverters()
                .build();
    }

    @Test
    public void linkReachesHandlerWithDecodedParams() {
        // "%20" arrives as a space, so parameters are URL-decoded before conversion.
        assertTrue(newRouter().executeCommand(null, "youchong://user/chat?uid=42&callback=a%20b"));
        assertEquals(42L, mUid);
        assertEquals("a b", mCallback);
    }

    @Test
    public void missingParamGetsDefault() {
        // A missing uid reaches the primitive long parameter as 0.
        assertTrue(newRouter().executeCommand(null, "youchong://user/chat"));
        assertEquals(0L, mUid);
    }

    @Test
    public void unknownOrBadLinksAreRefused() {
        CommandRouter router = newRouter();
        // The cases are an unknown command, an unknown handler, a uid that cannot become a long,
        // and an empty link.
        assertFalse(router.executeCommand(null, "youchong://user/none"));
        assertFalse(router.executeCommand(null, "youchong://pet/chat?uid=1"));
        assertFalse(router.executeCommand(null, "youchong://user/chat?uid=abc"));
        assertFalse(router.executeCommand(null, ""));
        // Zero calls shows that none of the refused links reached the handler.
        assertEquals(0, mCalls);
    }
}
