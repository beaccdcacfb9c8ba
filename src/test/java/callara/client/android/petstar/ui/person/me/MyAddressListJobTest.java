/*
 * Robolectric job tests for the delivery address screens, run against the server behind the
 * AppTestRig rule. JUnit applies that rule before the @Before method, so each test starts with a
 * freshly registered account and no addresses. Each test drives the screens through views and
 * intents, then reads the result back through UserController.getDeliveryAddress on rig.account()
 * to check what the server kept. The add helper seeds addresses through the controller without any
 * screen. openAndLeaveEditScreen builds the edit screen outside the rig, so afterwards only a weak
 * reference points at it.
 */
package callara.client.android.petstar.ui.person.me;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Delivery addresses (MyAddressListActivity, EditReceiveAddressActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyAddressListJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Before
    public void setUp() throws Exception {
        rig.register("address@pets.example", "Addresser");
    }

    @Test
    public void firstAddressAddedFromTheListBecomesTheDefault() throws Exception {
        final MyAddressListActivity list = rig.launch(MyAddressListActivity.class, null);
        final String noData = PetStringUtil.getString(R.string.me_my_address_nodata_tip);
        // The account is new, so the list must settle on its empty tip before the add button is
        // tried; the check passes once any text on the screen equals that tip.
        AppTestRig.until("empty tip", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(list).contains(noData);
            }
        });

        ((TitleBar) list.findViewById(R.id.titleBar)).getRightView().performClick();
        // Robolectric records a started activity instead of running it, so the intent is taken
        // from the shadow and launched by hand below with its extras intact.
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(EditReceiveAddressActivity.class.getName(), next.getComponent().getClassName());
        // With no addresses yet, the list marks the address to be added as the first one; the
        // false default makes an absent extra fail this check.
        assertTrue(next.getBooleanExtra("isFirstAddress", false));

        final EditReceiveAddressActivity edit = rig.launch(EditReceiveAddressActivity.class, next);
        // Idling gives the window time to lay out, so the width check below reads measured sizes
        // rather than zero.
        AppTestRig.idleFor(200);
        // every field says what goes in it; the area to choose is a full-width row before one is chosen
        TextView area = (TextView) edit.findViewById(R.id.city_edit);
        assertEquals(PetStringUtil.getString(R.string.pet_text_45), area.getHint().toString());
        // More than half the decor view's width: on a 480 pixel window, for example, the area row
        // must be wider than 240.
        assertTrue(area.getWidth() > edit.getWindow().getDecorView().getWidth() / 2);
        assertEquals(PetStringUtil.getString(R.string.pet_text_1305), ((EditText) edit.findViewById(R.id.name_edit)).getHint().toString());
        ((EditText) edit.findViewById(R.id.name_edit)).setText("Anna Li");
        ((EditText) edit.findViewById(R.id.mobile_edit)).setText("13912345678");
        ((EditText) edit.findViewById(R.id.address_edit)).setText("12 Park Road");
        ((TextView) edit.findViewById(R.id.city_edit)).setText("Beijing Chaoyang");
        ((TitleBar) edit.findViewById(R.id.titleBar)).getRightView().performClick();
        // Tapping the title bar's right view saves; the check passes once the edit screen is
        // finishing.
        AppTestRig.until("the edit screen to close", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return edit.isFinishing();
            }
        });

        // The list launched at the start is never relaunched, so this row can only appear if the
        // list reloads itself after the edit screen closes.
        AppTestRig.until("the new row", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(list).contains("Anna Li");
            }
        });
        assertTrue(AppTestRig.texts(list).contains(PetStringUtil.getString(R.string.me_my_address_default)));

        AppTestRig.Result<DeliveryAddressBean> saved = new AppTestRig.Result<DeliveryAddressBean>();
        // Reads back what the server kept for the account; await hands back the value the callback
        // received.
        UserController.getInstance().getDeliveryAddress(rig.account(), saved);
        DeliveryAddressBean address = saved.await().value;
        assertNotNull(address);
        assertEquals("13912345678", address.mobile);
        assertEquals("Beijing Chaoyang", address.area);
        // The server, not only the screen, must have made the first address the default.
        assertTrue(address.isDefaultAddress());
    }

    @Test
    public void deletingTheDefaultPassesItToTheNextAddress() throws Exception {
        // Both addresses are made through the controller in this order, so Home Owner is the first
        // one and the default; the second id is kept to compare with the server at the end.
        add("Home Owner", "1 Home Street");
        long office = add("Office Desk", "2 Office Street");

        final MyAddressListActivity list = rig.launch(MyAddressListActivity.class, null);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        AppTestRig.until("two rows", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return rows.getChildCount() == 2;
            }
        });
        // the default (the first address) is listed first
        assertEquals("Home Owner", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // clickText answers whether a view with that text was found and clicked inside the first
        // row, so a row without a delete control fails here rather than at the dialog.
        assertTrue(AppTestRig.clickText(rows.getChildAt(0), PetStringUtil.getString(R.string.controls_delete)));
        assertEquals("Delete this address?", AppTestRig.dialog().getTitleView().getText().toString());
        AppTestRig.confirmDialog();
        final String defaultText = PetStringUtil.getString(R.string.me_my_address_default);
        // Both parts must hold at once: a single row left, and that row's default label showing,
        // which catches a list that drops the row but leaves the label off.
        AppTestRig.until("one default row", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return rows.getChildCount() == 1 && defaultText.equals(
                        ((TextView) rows.getChildAt(0).findViewById(R.id.default_address)).getText().toString());
            }
        });
        assertEquals("Office Desk", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

        AppTestRig.Result<DeliveryAddressBean> now = new AppTestRig.Result<DeliveryAddressBean>();
        UserController.getInstance().getDeliveryAddress(rig.account(), now);
        // The address the controller now returns for the account must be the office one, so the
        // server moved the default as well as the screen.
        assertEquals(office, now.await().value.id);
    }

    @Test
    public void theEditScreenIsFreedAfterTheUserLeavesIt() throws Exception {
        final WeakReference<EditReceiveAddressActivity> left = openAndLeaveEditScreen();
        AppTestRig.until("the closed edit screen to be freed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // A weak reference clears only after a collection, so each check asks for one; the
                // reference turns null only once nothing else holds the closed screen.
                System.gc();
                return left.get() == null;
            }
        });
    }

    /** Opens the edit screen and leaves it by the back key (the rig's launch would keep it to the test's end). */
    private WeakReference<EditReceiveAddressActivity> openAndLeaveEditScreen() {
        // setup runs create, start and resume and makes the screen visible; the isAdd extra opens
        // it for a new address.
        ActivityController<EditReceiveAddressActivity> controller = Robolectric.buildActivity(EditReceiveAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditReceiveAddressActivity.class).putExtra("isAdd", true)).setup();
        EditReceiveAddressActivity edit = controller.get();
        // The back key alone must finish the screen, with nothing typed.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        // Walking the rest of the lifecycle to destroy lets the framework let go of the activity;
        // without it the reference would not clear.
        controller.pause().stop().destroy();
        // Only the weak reference leaves this method, so the local strong one goes out of scope on
        // return.
        return new WeakReference<EditReceiveAddressActivity>(edit);
    }

    private long add(String name, String street) throws Exception {
        AppTestRig.Result<IdBean> added = new AppTestRig.Result<IdBean>();
        // Every field except the name and street is the same for each seeded address; the returned
        // id is the server's id for the new address.
        UserController.getInstance().updateDeliveryAddress(rig.account(), 0, name, "13900000000", "Shanghai", 0, street, "", added);
        return added.await().value.id;
    }
}
