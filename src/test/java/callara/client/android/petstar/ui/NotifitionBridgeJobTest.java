/*
 * Drives NotifitionBridgeActivity in Robolectric with three kinds of intent: one built for a named
 * screen with its extras, one built from a push link, and the one a posted like notification
 * carries. Each time the bridge first starts the launcher, then starts the target screen once the
 * main looper is advanced by half a second, and finishes itself. The AppTestRig rule supplies the
 * local server and registration. The tests seed the server's wallet so the opened screen can be
 * checked against known numbers.
 */
package callara.client.android.petstar.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.events.message.ReceiveLikeEvent;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.support.EventBusUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A notification click opens the app under its target screen; a push's youchong:// link is
 * routed through the command handlers (here to the user's own gifts, which show the wallet).
 */
@RunWith(RobolectricTestRunner.class)
public class NotifitionBridgeJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void notificationOpensTheLauncherThenItsTarget() throws Exception {
        Bundle bundle = new Bundle();
        // The extras bundle travels through the bridge: the target intent asserted below must
        // still carry mateId 7.
        bundle.putLong("mateId", 7);
        Intent intent = NotifitionBridgeActivity.getLauncherIntent(BaseApplication.app,
                MateDetailActivity.class.getName(), bundle);
        NotifitionBridgeActivity bridge = Robolectric.buildActivity(NotifitionBridgeActivity.class, intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(bridge);
        // the app is not running: the launcher comes first, the target half a second later
        assertEquals(LauncherActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Advancing the paused main looper by 500 ms runs the delayed start; before that only the
        // launcher has been started.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent target = shadow.getNextStartedActivity();
        assertEquals(MateDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(7, target.getLongExtra("mateId", 0));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void pushLinkIsRoutedToItsScreen() throws Exception {
        Account me = rig.register("13900005601", "Tester601");
        Wallet wallet = Wallet.of(rig.server);
        synchronized (wallet) {
            // Seeds 37 coins for the new user while holding the wallet's monitor; the gifts screen
            // opened below must show exactly this number.
            wallet.purse(me.getUid()).coin = 37;
        }
        Intent intent = NotifitionBridgeActivity.getDraviDorIntent(BaseApplication.app, "youchong://user/myGift",
                "1", "system", "42");
        NotifitionBridgeActivity bridge = Robolectric.buildActivity(NotifitionBridgeActivity.class, intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(bridge);
        assertEquals(LauncherActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent target = shadow.getNextStartedActivity();
        assertEquals(MyGiftActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(bridge.isFinishing());

        // The target intent is started for real here, so the gifts screen loads the purse from the
        // server; until keeps polling the gold_value text until it reads 37.
        MyGiftActivity gifts = Robolectric.buildActivity(MyGiftActivity.class, target).setup().get();
        final TextView gold = (TextView) gifts.findViewById(R.id.gold_value);
        AppTestRig.until("the coins", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return "37".equals(gold.getText().toString());
            }
        });
        assertFalse(gifts.isFinishing());
    }

    @Test
    public void aLikeNoticeOpensMyLikes() throws Exception {
        Account me = rig.register("13900005602", "Tester602");
        // all notices on, as the notice settings turn them on
        AppTestRig.Result<Boolean> notices = new AppTestRig.Result<Boolean>();
        // updateNoticeSetting answers through the callback; await blocks until that answer
        // arrives, so the setting is saved before the like is posted.
        UserController.getInstance().updateNoticeSetting(me, 1 << 5, notices);
        notices.await();

        // a like arrives, as the message socket posts it
        ReceiveUnReadMessageCountRequestBody like = new ReceiveUnReadMessageCountRequestBody();
        like.content = "Ann liked your share";
        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveLikeEvent(like));
        // Advances the main looper 700 ms so the handling of the posted event can issue the
        // notification before the manager is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        NotificationManager manager = (NotificationManager) BaseApplication.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id 2305 it is expected to be issued under; any
        // other id would give null and fail when extras is read.
        Notification notice = Shadows.shadowOf(manager).getNotification(2305);
        assertEquals("Ann liked your share", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // tapping it opens the launcher, then my likes
        Intent tap = Shadows.shadowOf(notice.contentIntent).getSavedIntent();
        NotifitionBridgeActivity bridge = Robolectric.buildActivity(NotifitionBridgeActivity.class, tap).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(bridge);
        assertEquals(LauncherActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent target = shadow.getNextStartedActivity();
        assertEquals(LikeUserListActivity.class.getName(), target.getComponent().getClassName());
        LikeUserListActivity likes = Robolectric.buildActivity(LikeUserListActivity.class, target).setup().get();
        assertFalse(likes.isFinishing());
        // shows checks the screen's text for Likes, proving the likes list actually opened rather
        // than only being started.
        assertTrue(AppTestRig.shows(likes, "Likes"));
    }
}
