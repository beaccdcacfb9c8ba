package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.petstar.ui.pay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J51: buying diamonds. The goods list shows the diamonds the user has; a pack opens the pay screen.
 * The billing stand-in answers unpaid, so the pay screen shows the failure, returns no result and no
 * diamond is credited.
 */
@RunWith(RobolectricTestRunner.class)
public class DiamondChargeJobTest {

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
    public void unpaidOrderShowsTheFailureAndCreditsNothing() throws Exception {
        Account account = support.loginUser("13900005101");
        // the goods list, under the diamonds the user has (shown with their word)
        final DiamondChargeActivity charge = Robolectric.buildActivity(DiamondChargeActivity.class).setup().get();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsERig.find(charge.getWindow().getDecorView(), "30 diamonds") != null;
            }
        });
        View have = (View) JobsERig.find(charge.getWindow().getDecorView(), "Diamonds you have").getParent();
        assertNotNull(JobsERig.find(have, "0"));
        assertTrue(JobsERig.clickText(charge.getWindow().getDecorView(), "30 diamonds"));
        Intent intent = Shadows.shadowOf(charge).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());

        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertTrue(JobsERig.clickText(pay.getWindow().getDecorView(), "Alipay"));
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        assertEquals(pay.getString(R.string.pet_text_2166), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(pay).getResultCode());
        assertEquals(0, Wallet.of(support.server).purse(account.getUid()).diamond);
    }
}
