package callara.client.android.petstar.ui.person.me;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsDRig;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile editor (AccountInfoActivity, EditNickNameActivity) and my QR card (QRcodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoJobTest {

    private JobsDRig rig;
    private long me;

    @Before
    public void setUp() throws Exception {
        rig = new JobsDRig().start();
        me = rig.login("profile@pets.example", "Profiler");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void newNickNameIsSavedAndShown() throws Exception {
        final AccountInfoActivity info = rig.launch(AccountInfoActivity.class, null);
        final TextView nickname = (TextView) info.findViewById(R.id.nickname);
        assertEquals("Profiler", nickname.getText().toString());

        // the row is found by its label; the field says what goes in it
        assertTrue(JobsERig.clickText(info.getWindow().getDecorView(), PetStringUtil.getString(R.string.pet_text_385)));
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        EditNickNameActivity edit = rig.launch(EditNickNameActivity.class, next);
        EditText field = (EditText) edit.findViewById(R.id.edit);
        assertEquals("Your nickname", field.getHint().toString());
        field.setText("Profiler Two");
        ((TitleBar) edit.findViewById(R.id.titleBar)).getRightView().performClick();

        JobsDRig.until("the new name", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return "Profiler Two".equals(rig.server.accounts().user(me).nickName)
                        && "Profiler Two".equals(nickname.getText().toString());
            }
        });
        assertEquals("Profiler Two", rig.account().getNickName());
        // the name's row stands on the screen, beside its label
        assertTrue(nickname.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void myQrCardHoldsMyNameIdAndCode() throws Exception {
        AccountInfoActivity info = rig.launch(AccountInfoActivity.class, null);
        assertTrue(JobsERig.clickText(info.getWindow().getDecorView(), PetStringUtil.getString(R.string.pet_text_348)));
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        final QRcodeActivity card = rig.launch(QRcodeActivity.class, next);
        final ImageView code = (ImageView) card.findViewById(R.id.qrcode);
        JobsDRig.until("the code", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return code.getDrawable() != null;
            }
        });
        JobsDRig.settle(300);
        // the card the app saves and shares is the view holding name, ID and the code, drawn large
        assertTrue(JobsDRig.texts(card).contains("My QR code"));
        View saved = card.findViewById(R.id.qrcode_image_layout);
        assertTrue(JobsDRig.texts(saved).contains("Profiler"));
        assertTrue(JobsDRig.texts(saved).contains(String.valueOf(me)));
        assertTrue(((android.view.ViewGroup) saved).indexOfChild(code) >= 0);
        float density = card.getResources().getDisplayMetrics().density;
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
        JobsDRig.settle(500);
        assertEquals(PetStringUtil.getString(R.string.pet_text_410), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        assertEquals("Profiler", rig.server.accounts().user(me).nickName);
    }
}
