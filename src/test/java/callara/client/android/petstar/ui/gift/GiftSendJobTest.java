package callara.client.android.petstar.ui.gift;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsDRig;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.petstar.ui.person.UserSpaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
* Gifts: from the taker's space, sending a gift pays from the wallet; a gift the wallet cannot pay
 * offers a top-up instead; the title's "Ranking" opens the gift ranking; my gifts exchange the charm
 * received for coins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GiftSendJobTest {

    private final JobsFSupport support = new JobsFSupport();
    private Account sender;
    private GiftSendActivity activity;

    @Before
    public void setUp() throws Exception {
        support.start();
        Account receiver = support.loginUser("13900005201");
        sender = support.loginUser("13900005202");
        Wallet wallet = Wallet.of(support.server);
        synchronized (wallet) {
            wallet.purse(sender.getUid()).coin = 25;
        }
        // as a user reaches it: the taker's space, then its gift button
        final UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent().putExtra("uid", receiver.getUid())).setup().get();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsDRig.texts(space).contains("Tester201");
            }
        });
        space.findViewById(R.id.bottom_layout).findViewById(R.id.send_gift_layout).performClick();
        Intent next = Shadows.shadowOf(space).getNextStartedActivity();
        assertEquals(GiftSendActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(GiftSendActivity.class, next).setup().get();
        final TextView gold = (TextView) activity.findViewById(R.id.gold_value);
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "25".equals(gold.getText().toString()) && giftView("Crown") != null;
            }
        });
        JobsFSupport.idleFor(200);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void sentGiftIsPaidWithCoins() throws Exception {
        // the wallet bar shows each number by its word
        assertNotNull(JobsERig.find((View) JobsERig.find(activity.findViewById(R.id.bottom_layout), "Coins").getParent(), "25"));
        giftView("Bone").performClick();
        sendOne();
        final TextView gold = (TextView) activity.findViewById(R.id.gold_value);
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "15".equals(gold.getText().toString());
            }
        });
        assertEquals(15, Wallet.of(support.server).purse(sender.getUid()).coin);
    }

    @Test
    public void giftBeyondTheDiamondsOffersATopUp() throws Exception {
        giftView("Crown").performClick();
        sendOne();
        JobsFSupport.idleFor(200);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.pet_text_2086), dialog.getContentView().getText().toString());
        assertEquals(25, Wallet.of(support.server).purse(sender.getUid()).coin);
    }

    @Test
    public void rankingButtonOpensTheGiftRanking() throws Exception {
        assertTrue(JobsERig.clickText(activity.getWindow().getDecorView(), "Ranking"));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftRankActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myCharmIsExchangedForCoins() throws Exception {
        Wallet wallet = Wallet.of(support.server);
        synchronized (wallet) {
            wallet.purse(sender.getUid()).charmValue = 20 * Wallet.CHARM_PER_COIN;
        }
        final MyGiftActivity mine = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
        final String toExchange = String.format(mine.getString(R.string.no_exchange_charm_count), 20 * Wallet.CHARM_PER_COIN);
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsERig.texts(mine).contains(toExchange);
            }
        });
        assertTrue(JobsERig.clickText(mine.getWindow().getDecorView(), "Exchange for coins"));
        JobsERig.confirmDialog();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Wallet.of(support.server).purse(sender.getUid()).coin == 45;
            }
        });
        assertEquals(mine.getString(R.string.pet_text_153), ShadowToast.getTextOfLatestToast());
    }

    private void sendOne() throws Exception {
        Field field = GiftSendActivity.class.getDeclaredField("mSendWindow");
        field.setAccessible(true);
        PopupWindow window = (PopupWindow) field.get(activity);
        assertTrue(window.isShowing());
        assertTrue(JobsERig.clickText(window.getContentView(), "Send"));
    }

    private View giftView(String name) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gift_info_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View view = grid.getChildAt(i).findViewById(R.id.gift_name);
            if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
