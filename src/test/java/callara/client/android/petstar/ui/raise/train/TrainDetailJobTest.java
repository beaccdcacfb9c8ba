/*
 * Exercises TrainDetailActivity with a lesson priced at 5 coins, created in setUp, and a free
 * lesson created inside its own test. Coins are put in the user's wallet on the rig's server
 * before the screen opens; the screen is driven through its pay tip, learned and share texts, and
 * the outcome is read back from the server as coin balance, paid record and learned record. open()
 * is the shared entry for the priced lesson and returns only once the pay tip formatted with 5 is
 * listed.
 */
package callara.client.android.petstar.ui.raise.train;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import replacement.server.Editorial;
import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Training: a paid training lesson (TrainDetailActivity) is unlocked with coins from the wallet; a lesson
 * marked as learned is recorded and sharing what was learned is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainDetailJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Set in setUp and used by the tests as the key for wallet balances and paid or learned
     * records.
     */
    private long uid;
    private Editorial.Article lesson;

    @Before
    public void setUp() throws Exception {
        uid = rig.register("train@pets.example", "Trainer").getUid();
        // The last argument 5 is the lesson's price, as the pay tip formatted with 5 and the
        // balance dropping from 12 to 7 confirm.
        lesson = Editorial.content(rig.server).addArticle(Editorial.CATEGORY_TRAIN, "Sit and stay", "<p>Lesson one</p>", 5);
    }

    private TrainDetailActivity open() throws Exception {
        TrainDetailActivity detail = rig.launch(TrainDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainDetailActivity.class).putExtra("articleId", lesson.id));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // The pay tip is the format string filled in with the price 5; finding it means the lesson
        // loaded locked.
        AppTestRig.untilListText(list, String.format(PetStringUtil.getString(R.string.train_detail_pay_tip), 5));
        return detail;
    }

    @Test
    public void payingTakesTheCoinsAndUnlocksTheLesson() throws Exception {
        // 12 coins, more than the price 5, so paying must leave 12 - 5 = 7.
        Wallet.of(rig.server).addCoins(uid, 12, Wallet.TASK_DAY_SIGN, "test coins");
        TrainDetailActivity detail = open();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // the price reads as a button that pays
        TextView pay = AppTestRig.find(list, "Pay 5 coins");
        // A background plus a click listener are what the test takes as a tip that looks and acts
        // like a button.
        assertTrue(pay.getBackground() != null && pay.hasOnClickListeners());

        assertTrue(AppTestRig.clickText(list, String.format(PetStringUtil.getString(R.string.train_detail_pay_tip), 5)));
        final String paid = PetStringUtil.getString(R.string.pay_success_prompt);
        AppTestRig.until("the pay answer", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // ShadowToast reports only the latest toast, so a later toast would replace the
                // success text before this check sees it.
                return paid.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(7, Wallet.of(rig.server).purse(uid).coin);
        assertTrue(Editorial.content(rig.server).hasPaid(uid, lesson.id));
        // After a 200 ms idle the pay tip must be gone from the list, so the locked row no longer
        // shows.
        AppTestRig.idleFor(200);
        assertTrue(AppTestRig.find(list, String.format(PetStringUtil.getString(R.string.train_detail_pay_tip), 5)) == null);

    }

    @Test
    public void markingAFreeLessonLearnedRecordsItAndOffersToShare() throws Exception {
        // Price 0 makes this lesson free, so it opens without any coins in the wallet.
        Editorial.Article free = Editorial.content(rig.server).addArticle(Editorial.CATEGORY_TRAIN, "Come when called", "<p>Lesson two</p>", 0);
        final TrainDetailActivity detail = rig.launch(TrainDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainDetailActivity.class).putExtra("articleId", free.id));
        AppTestRig.untilListText((RecyclerView) detail.findViewById(R.id.recycler_view), "Come when called");
        View screen = detail.getWindow().getDecorView();
        // The share offer must already be on the screen before the lesson is marked learned.
        assertTrue(AppTestRig.find(screen, PetStringUtil.getString(R.string.controls_share_experience)) != null);

        assertTrue(AppTestRig.clickText(screen, PetStringUtil.getString(R.string.learned)));
        AppTestRig.until("the share offer", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The dialog must be showing, not merely created.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The learned record is on the server and the screen has switched to the learned text.
        assertTrue(Editorial.content(rig.server).hasLearned(uid, free.id));
        assertTrue(AppTestRig.find(screen, PetStringUtil.getString(R.string.train_learned)) != null);
    }

    @Test
    public void shortOfCoinsTheLessonStaysLockedAndCoinTasksAreOffered() throws Exception {
        // 4 coins, one short of the price 5.
        Wallet.of(rig.server).addCoins(uid, 4, Wallet.TASK_DAY_SIGN, "test coins");
        TrainDetailActivity detail = open();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);

        // The pay tap's result is not asserted; confirming the dialog that follows must start
        // CoinTasksActivity.
        AppTestRig.clickText(list, String.format(PetStringUtil.getString(R.string.train_detail_pay_tip), 5));
        AppTestRig.confirmDialog();
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(CoinTasksActivity.class.getName(), next.getComponent().getClassName());
        // The balance stays at 4 and no paid record exists, so nothing was taken.
        assertEquals(4, Wallet.of(rig.server).purse(uid).coin);
        assertFalse(Editorial.content(rig.server).hasPaid(uid, lesson.id));
    }
}
