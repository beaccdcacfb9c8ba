/*
 * Robolectric tests for the profile editor flow. From AccountInfoActivity the nickname row starts
 * EditNickNameActivity, and a save there updates the server, the signed-in account and the info
 * screen still open behind it. The QR row opens the QR card. Intents the info screen starts are
 * taken from its shadow and launched through the rig, so the next screen runs with the same
 * signed-in account. Two more tests cover the nickname length limit, one at save time and one
 * while typing.
 */
package callara.client.android.petstar.ui.person.me;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile editor (AccountInfoActivity, EditNickNameActivity) and my QR card (QRcodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * The registered uid, used to read the server's copy of the account and expected as the ID on
     * the QR card.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        me = rig.register("profile@pets.example", "Profiler").getUid();
    }

    @Test
    public void newNickNameIsSavedAndShown() throws Exception {
        final AccountInfoActivity info = rig.launch(AccountInfoActivity.class, null);
        final TextView nickname = (TextView) info.findViewById(R.id.nickname);
        // The info screen starts with the nickname given at registration.
        assertEquals("Profiler", nickname.getText().toString());

        // the row is found by its label; the field says what goes in it
        AppTestRig.clickText(info, PetStringUtil.getString(R.string.pet_text_385));
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        EditNickNameActivity edit = rig.launch(EditNickNameActivity.class, next);
        EditText field = (EditText) edit.findViewById(R.id.edit);
        assertEquals("Your nickname", field.getHint().toString());
        field.setText("Profiler Two");
        ((TitleBar) edit.findViewById(R.id.titleBar)).getRightView().performClick();

        // Poll until both the server and the info screen's TextView hold the new name, so the info
        // screen updates without a relaunch.
        AppTestRig.until("the new name", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return "Profiler Two".equals(rig.server.accounts().user(me).nickName)
                        && "Profiler Two".equals(nickname.getText().toString());
            }
        });
        // The locally signed-in account is updated as well, not only the server.
        assertEquals("Profiler Two", rig.account().getNickName());
        // the name's row stands on the screen, beside its label
        assertTrue(nickname.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void myQrCardHoldsMyNameIdAndCode() throws Exception {
        AccountInfoActivity info = rig.launch(AccountInfoActivity.class, null);
        AppTestRig.clickText(info, PetStringUtil.getString(R.string.pet_text_348));
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        final QRcodeActivity card = rig.launch(QRcodeActivity.class, next);
        final ImageView code = (ImageView) card.findViewById(R.id.qrcode);
        AppTestRig.until("the code", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return code.getDrawable() != null;
            }
        });
        // Idle 300 ms after the code appears so layout finishes before sizes are read.
        AppTestRig.idleFor(300);
        // the card the app saves and shares is the view holding name, ID and the code, drawn large
        assertTrue(AppTestRig.texts(card).contains("My QR code"));
        View saved = card.findViewById(R.id.qrcode_image_layout);
        assertTrue(AppTestRig.texts(saved).contains("Profiler"));
        assertTrue(AppTestRig.texts(saved).contains(String.valueOf(me)));
        // A non-negative index means the code image is a direct child of the saved layout.
        assertTrue(((android.view.ViewGroup) saved).indexOfChild(code) >= 0);
        float density = card.getResources().getDisplayMetrics().density;
        // 200 dp converted to pixels: 200 times the display density.
        assertTrue(code.getWidth() >= 200 * density);
    }

    @Test
    public void overlongNickNameIsRefusedBeforeAnyCall() throws Exception {
        EditNickNameActivity edit = rig.launch(EditNickNameActivity.class, null);
        EditText text = (EditText) edit.findViewById(R.id.edit);
        // the field limits what is typed; a name pasted past 32 units is refused on save
        text.setFilters(new android.text.InputFilter[0]);
        text.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghij");
        ((TitleBar) edit.findViewById(R.id.titleBar)).getRightView().performClick();
        AppTestRig.idleFor(500);
        // The refusal shows the pet_text_410 toast, keeps the editor open and leaves the server's
        // name unchanged.
        assertEquals(PetStringUtil.getString(R.string.pet_text_410), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        assertEquals("Profiler", rig.server.accounts().user(me).nickName);
    }

    @Test
    public void anEmojiPastTheLimitIsLeftOutWhole() throws Exception {
        EditNickNameActivity edit = rig.launch(EditNickNameActivity.class, null);
        // typeInto finds the field by its hint and fills it with 30 letters.
        EditText text = AppTestRig.typeInto(edit, "Your nickname", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcd");
        // 30 of the 32 units are taken; the emoji needs 4, so none of it goes in
        text.append("\uD83D\uDC36");
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZabcd", text.getText().toString());
    }
}
