/*
 * Exercises the coin screens against the rig's local server. The wallet is seeded for each
 * registered user, and then the sign-in screen, the coin tasks list, the coin account page and a
 * task page are driven through their views. Checks wait by polling with AppTestRig.until, because
 * screen data arrives from the server asynchronously. signRow ties the tasks list to the server's
 * own task list by name.
 */
package callara.client.android.petstar.ui.coin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.sign.SignActivity;
import callara.client.android.petstar.ui.webview.CoinTaskWebViewActivity;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Signing in earns coins; the coin tasks screen shows them and the server's tasks; the wallet
 * shows coins and diamonds by their words.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinTasksJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void signingInEarnsCoinsTheTasksScreenShows() throws Exception {
        Account account = rig.register("13900005001", "Tester001");
        Wallet wallet = Wallet.of(rig.server);
        synchronized (wallet) {
            // 37 coins before signing; the sign-in reward of 5 checked below brings the tasks
            // screen's total to 42.
            wallet.purse(account.getUid()).coin = 37;
        }
        // the sign-in screen (from the Me tab and the sign-in task's page)
        final SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // the days so far show first; an answer landing after the sign-in's own would show them stale
        AppTestRig.untilText(sign, String.format(PetStringUtil.getString(R.string.sign_days), 0));
        AppTestRig.clickText(sign, "Check in");
        // The same format strings the screen uses, filled with day 1 and a reward of 5 Coins, so
        // the expected text follows the app's own wording.
        final String days = String.format(PetStringUtil.getString(R.string.sign_days), 1);
        final String taken = String.format(PetStringUtil.getString(R.string.sign_reward_taken), 1, "Coins", 5);
        AppTestRig.until("the day signed and its coins", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                List<String> texts = AppTestRig.texts(sign);
                return texts.contains(days) && texts.contains(taken);
            }
        });
        // the button turns to its disabled look and takes no second tap
        assertFalse(sign.findViewById(R.id.sign_button).isEnabled());

        // Opened after signing, so its score_count must include the reward: 37 seeded plus 5 gives
        // 42.
        final CoinTasksActivity activity = Robolectric.buildActivity(CoinTasksActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        AppTestRig.until("the coins and the sign-in task", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                TextView coins = (TextView) activity.findViewById(R.id.score_count);
                // Both the coin total and the sign-in row must be present, since signRow is
                // clicked right after the wait.
                return coins != null && "42".equals(coins.getText().toString()) && signRow(list) != null;
            }
        });

        signRow(list).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SignTaskWebViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void walletShowsCoinsAndDiamondsByTheirWordsAndTopUpOpensTheGoods() throws Exception {
        Account account = rig.register("13900005002", "Tester002");
        Wallet wallet = Wallet.of(rig.server);
        synchronized (wallet) {
            // Different counts for coins and diamonds let each number be matched to its own row:
            // 12 for Coins, 30 for Diamonds.
            wallet.purse(account.getUid()).coin = 12;
            wallet.purse(account.getUid()).diamond = 30;
        }
        final CoinAccountActivity activity = Robolectric.buildActivity(CoinAccountActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        AppTestRig.until("the 30 coins", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.find(screen, "30") != null;
            }
        });
        // each number stands in the row of its word
        assertNotNull(AppTestRig.find((View) AppTestRig.find(screen, "Coins").getParent(), "12"));
        assertNotNull(AppTestRig.find((View) AppTestRig.find(screen, "Diamonds").getParent(), "30"));

        AppTestRig.clickText(screen, "Top up");
        assertEquals(DiamondChargeActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAddAPetTaskButtonSaysSoAndOpensTheForm() throws Exception {
        rig.register("13900005003", "Tester003");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CoinTaskWebViewActivity.class)
                .putExtra("type", (long) Wallet.TASK_ADD_PET).putExtra("url", WebUrlConfig.getCoinShopTaskDetailUrl(1, 0, 1, 10));
        CoinTaskWebViewActivity task = rig.launch(CoinTaskWebViewActivity.class, open);
        final TextView button = (TextView) task.findViewById(R.id.task_button);
        AppTestRig.until("the task's button", task, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return button.isShown() && "Add a pet".equals(button.getText().toString());
            }
        });
        AppTestRig.click(task, R.id.task_button);
        Intent form = AppTestRig.nextIntent(task);
        assertEquals(AddPetActivity.class.getName(), form.getComponent().getClassName());
        // the form's photo label says what it is for
        AppTestRig.untilText(rig.launch(AddPetActivity.class, form), "Add a photo");
    }

    /** The row of the daily sign-in task (type 19). */
    private static View signRow(RecyclerView list) {
        // Looks up the sign-in task's name in the server's current task list; if several tasks
        // share the type, the last one wins.
        String name = null;
        for (Wallet.Task task : Wallet.of(replacement.server.ReplacementServer.get()).tasks()) {
            if (task.taskType == Wallet.TASK_DAY_SIGN) {
                name = task.taskName;
            }
        }
        // getChildCount covers only the rows the RecyclerView has laid out, so the row must be on
        // screen to be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.name);
            // Rows are matched by prefix, the task name followed by a space and an opening
            // parenthesis, so extra text in brackets after the name still matches.
            if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(name + " (")) {
                // Returns the whole row, not the name view, since the row is what the test clicks.
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
