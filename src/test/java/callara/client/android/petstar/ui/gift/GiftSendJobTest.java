/*
 * Walks the gift screens as a user reaches them: setUp opens the receiver's space, follows its
 * gift button into GiftSendActivity, and waits until the coins, the gift grid and the taker's name
 * have loaded. The sender has 25 coins. Tapping a gift opens the private popup held in
 * mSendWindow, which the tests reach by reflection to send, to type a count or to inspect the
 * card. Results are checked both on screen and in the replacement server's wallet.
 */
package callara.client.android.petstar.ui.gift;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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

    @Rule
    public final AppTestRig rig = new AppTestRig();

    private Account sender;
    private GiftSendActivity activity;

    @Before
    public void setUp() throws Exception {
        // Two accounts are registered; the later one, the sender, ends up signed in, and the first
        // only receives gifts.
        Account receiver = rig.register("13900005201", "Tester201");
        sender = rig.register("13900005202", "Tester202");
        Wallet wallet = Wallet.of(rig.server);
        synchronized (wallet) {
            wallet.purse(sender.getUid()).coin = 25;
        }
        // as a user reaches it: the taker's space, then its gift button
        final UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent().putExtra("uid", receiver.getUid())).setup().get();
        AppTestRig.until("the taker's space", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(space).contains("Tester201");
            }
        });
        // The gift button is searched inside the bottom layout, because the space may use the same
        // id elsewhere.
        space.findViewById(R.id.bottom_layout).findViewById(R.id.send_gift_layout).performClick();
        Intent next = Shadows.shadowOf(space).getNextStartedActivity();
        assertEquals(GiftSendActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(GiftSendActivity.class, next).setup().get();
        final TextView gold = (TextView) activity.findViewById(R.id.gold_value);
        // a gift's card opens only once the taker is known, shown in the head
        final String taker = String.format(activity.getString(R.string.pet_text_2094), "Tester201");
        AppTestRig.until("the coins, the Crown gift and the taker", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return "25".equals(gold.getText().toString()) && giftView("Crown") != null
                        && AppTestRig.texts(activity).contains(taker);
            }
        });
    }

    @Test
    public void sentGiftIsPaidWithCoins() throws Exception {
        // the wallet bar shows each number by its word
        assertNotNull(AppTestRig.find((View) AppTestRig.find(activity.findViewById(R.id.bottom_layout), "Coins").getParent(), "25"));
        giftView("Bone").performClick();
        sendOne();
        final TextView gold = (TextView) activity.findViewById(R.id.gold_value);
        AppTestRig.until("the coins after the gift", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // 25 coins minus one Bone leaves 15, so a Bone costs 10 coins.
                return "15".equals(gold.getText().toString());
            }
        });
        assertEquals(15, Wallet.of(rig.server).purse(sender.getUid()).coin);
    }

    @Test
    public void discountedGiftShowsItsNormalPriceStruckOutAndItsCardOverTheDimmedPage() throws Exception {
        // Fish costs 15 coins on sale: that price stands plain, the normal 20 is struck out
        View fish = giftView("Fish");
        // the hot Rose and the new Fish wear corner flags that stand out from the white grid and from each other
        int hot = AppTestRig.mainColour(giftView("Rose").findViewById(R.id.gift_flag).getBackground());
        int fresh = AppTestRig.mainColour(fish.findViewById(R.id.gift_flag).getBackground());
        // Each corner flag needs 3:1 contrast against white, and the two flags must differ from
        // each other.
        assertTrue(AppTestRig.contrast(hot, Color.WHITE) >= 3 && AppTestRig.contrast(fresh, Color.WHITE) >= 3 && hot != fresh);
        TextView paid = (TextView) fish.findViewById(R.id.gift_num);
        TextView normal = (TextView) fish.findViewById(R.id.gift_discount);
        assertEquals("15", paid.getText().toString());
        assertEquals("20", normal.getText().toString());
        assertTrue(normal.isShown());
        // The sale price has no strike-through flag bit; the normal price must have it.
        assertEquals(0, paid.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertTrue((normal.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        fish.performClick();
        PopupWindow window = (PopupWindow) AppTestRig.fieldOf(activity, "mSendWindow");
        assertTrue(window.isShowing());
        // the page shows through a dim around the card; the card itself is solid
        ViewGroup backdrop = (ViewGroup) window.getContentView();
        int dim = ((ColorDrawable) backdrop.getBackground()).getColor();
        // The backdrop must be partly transparent (alpha strictly between 0 and 255) and dark (red
        // below 128); its first child, the card, must be fully opaque.
        assertTrue(Color.alpha(dim) > 0 && Color.alpha(dim) < 255 && Color.red(dim) < 128);
        assertEquals(255, Color.alpha(((ColorDrawable) backdrop.getChildAt(0).getBackground()).getColor()));
        TextView windowNormal = (TextView) backdrop.findViewById(R.id.gift_consume_discount);
        assertEquals("20", windowNormal.getText().toString());
        assertTrue((windowNormal.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("15", ((TextView) backdrop.findViewById(R.id.gift_consume)).getText().toString());
        // the card takes its own taps; a tap on the dim closes it
        assertTrue(backdrop.getChildAt(0).isClickable());
        // A click on the backdrop itself, outside the card, must dismiss the popup.
        backdrop.performClick();
        assertTrue(!window.isShowing());
    }

    @Test
    public void giftBeyondTheDiamondsOffersATopUp() throws Exception {
        giftView("Crown").performClick();
        sendOne();
        MaterialDialog dialog = AppTestRig.dialog();
        // Crown costs more than 25 coins, so the dialog offers a top-up and the purse stays at 25.
        assertEquals(activity.getString(R.string.pet_text_2086), dialog.getContentView().getText().toString());
        assertEquals(25, Wallet.of(rig.server).purse(sender.getUid()).coin);
    }

    @Test
    public void aPastedCountTooLongForANumberIsCutToTheLimit() throws Exception {
        giftView("Bone").performClick();
        PopupWindow window = (PopupWindow) AppTestRig.fieldOf(activity, "mSendWindow");
        EditText count = (EditText) window.getContentView().findViewById(R.id.gift_num);
        // Eleven digits exceed the largest int, 2147483647, so the field must be rewritten to a
        // count that Integer.parseInt can read. The result must lie in 1..99 and be named in the
        // toast.
        count.setText("12345678901");
        int limit = Integer.parseInt(count.getText().toString());
        assertTrue(limit >= 1 && limit <= 99);
        assertEquals(String.format(activity.getString(R.string.gift_max_send_count), limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rankingButtonOpensTheGiftRanking() throws Exception {
        AppTestRig.clickText(activity, "Ranking");
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftRankActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myCharmIsExchangedForCoins() throws Exception {
        Wallet wallet = Wallet.of(rig.server);
        synchronized (wallet) {
            // The charm is set to exactly 20 coins' worth, so the exchange should add 20 to the 25
            // already held, giving 45.
            wallet.purse(sender.getUid()).charmValue = 20 * Wallet.CHARM_PER_COIN;
        }
        final MyGiftActivity mine = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
        final String toExchange = String.format(mine.getString(R.string.no_exchange_charm_count), 20 * Wallet.CHARM_PER_COIN);
        AppTestRig.until("the charm to exchange", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(mine).contains(toExchange);
            }
        });
        AppTestRig.clickText(mine, "Exchange for coins");
        AppTestRig.confirmDialog();
        AppTestRig.until("the coins after the exchange, and its toast", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Both the server-side coins and the success toast must be in place, since either
                // one can arrive first.
                return Wallet.of(rig.server).purse(sender.getUid()).coin == 45
                        && mine.getString(R.string.pet_text_153).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(mine.getString(R.string.pet_text_153), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The popup is private, so reflection reads mSendWindow. It must already be showing from the
     * gift tap, and the Send click must find its button.
     */
    private void sendOne() throws Exception {
        Field field = GiftSendActivity.class.getDeclaredField("mSendWindow");
        field.setAccessible(true);
        PopupWindow window = (PopupWindow) field.get(activity);
        assertTrue(window.isShowing());
        assertTrue(AppTestRig.clickText(window.getContentView(), "Send"));
    }

    /**
     * Returns the grid cell whose name matches, or null while no attached cell shows that gift.
     */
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
