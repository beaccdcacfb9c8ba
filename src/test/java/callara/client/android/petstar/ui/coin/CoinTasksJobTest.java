package callara.client.android.petstar.ui.coin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.petstar.ui.sign.SignActivity;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.Callable;

import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * J50: signing in earns coins; the coin tasks screen shows them and the server's tasks; the wallet
 * shows coins and diamonds by their words.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinTasksJobTest {

    private final JobsFSupport support = new JobsFSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void signingInEarnsCoinsTheTasksScreenShows() throws Exception {
        Account account = support.loginUser("13900005001");
        Wallet wallet = Wallet.of(support.server);
        synchronized (wallet) {
            wallet.purse(account.getUid()).coin = 37;
        }
        // the sign-in screen (from the Me tab and the sign-in task's page)
        final SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.sign_button).performClick();
        final String days = String.format(PetStringUtil.getString(R.string.sign_days), 1);
        final String taken = String.format(PetStringUtil.getString(R.string.sign_reward_taken), 1, "Coins", 5);
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> texts = JobsERig.texts(sign);
                return texts.contains(days) && texts.contains(taken);
            }
        });

        final CoinTasksActivity activity = Robolectric.buildActivity(CoinTasksActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView coins = (TextView) activity.findViewById(R.id.score_count);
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
        Account account = support.loginUser("13900005002");
        Wallet wallet = Wallet.of(support.server);
        synchronized (wallet) {
            wallet.purse(account.getUid()).coin = 12;
            wallet.purse(account.getUid()).diamond = 30;
        }
        final CoinAccountActivity activity = Robolectric.buildActivity(CoinAccountActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsERig.find(screen, "30") != null;
            }
        });
        // each number stands in the row of its word
        assertNotNull(JobsERig.find((View) JobsERig.find(screen, "Coins").getParent(), "12"));
        assertNotNull(JobsERig.find((View) JobsERig.find(screen, "Diamonds").getParent(), "30"));

        JobsERig.clickText(screen, "Top up");
        assertEquals(DiamondChargeActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The row of the daily sign-in task (type 19). */
    private static View signRow(RecyclerView list) {
        String name = null;
        for (Wallet.Task task : Wallet.of(replacement.server.ReplacementServer.get()).tasks()) {
            if (task.taskType == Wallet.TASK_DAY_SIGN) {
                name = task.taskName;
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.name);
            if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(name + " (")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
