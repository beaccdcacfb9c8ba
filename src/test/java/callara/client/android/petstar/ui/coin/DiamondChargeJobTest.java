/*
 * Walks one diamond purchase that goes unpaid. The goods screen lists the packs and the diamonds
 * held, a pack opens PayActivity, and choosing Alipay closes it. The toast, the activity result
 * and the server's purse are then all checked.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pay.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Buying diamonds. The goods list shows the diamonds the user has; a pack opens the pay screen.
 * The billing stand-in answers unpaid, so the pay screen shows the failure, returns no result and no
 * diamond is credited.
 */
@RunWith(RobolectricTestRunner.class)
public class DiamondChargeJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void unpaidOrderShowsTheFailureAndCreditsNothing() throws Exception {
        Account account = rig.register("13900005101", "Tester101");
        // the goods list, under the diamonds the user has (shown with their word)
        final DiamondChargeActivity charge = Robolectric.buildActivity(DiamondChargeActivity.class).setup().get();
        AppTestRig.until("the 30 diamonds pack", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Waits for the pack row, which appears only once the goods list has loaded from
                // the server.
                return AppTestRig.find(charge.getWindow().getDecorView(), "30 diamonds") != null;
            }
        });
        View have = (View) AppTestRig.find(charge.getWindow().getDecorView(), "Diamonds you have").getParent();
        // The newly registered user has no diamonds, so the count in the row of its label reads 0.
        assertNotNull(AppTestRig.find(have, "0"));
        AppTestRig.clickText(charge, "30 diamonds");
        Intent intent = Shadows.shadowOf(charge).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());

        // PayActivity is built from the very intent the goods screen started, so it receives
        // whatever extras the pack put in.
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        AppTestRig.clickText(pay, "Alipay");
        // The toast and the result are read only after the pay screen is finishing.
        AppTestRig.until("the pay screen closed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return pay.isFinishing();
            }
        });
        assertEquals(pay.getString(R.string.pet_text_2166), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(pay).getResultCode());
        // The purse still holds 0 diamonds, so nothing was credited for the 30-diamond pack.
        assertEquals(0, Wallet.of(rig.server).purse(account.getUid()).diamond);
    }
}
