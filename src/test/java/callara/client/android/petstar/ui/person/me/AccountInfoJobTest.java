package callara.client.android.petstar.ui.person.me;

import android.content.Intent;
import android.widget.EditText;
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
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J30: edit my profile (AccountInfoActivity, EditNickNameActivity); my QR card from there. */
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

        info.findViewById(R.id.name_layout).performClick();
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        EditNickNameActivity edit = rig.launch(EditNickNameActivity.class, next);
        ((EditText) edit.findViewById(R.id.edit)).setText("Profiler Two");
        ((TitleBar) edit.findViewById(R.id.titleBar)).getRightView().performClick();

        JobsDRig.until("the new name", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return "Profiler Two".equals(rig.server.accounts().user(me).nickName)
                        && "Profiler Two".equals(nickname.getText().toString());
            }
        });
        assertEquals("Profiler Two", rig.account().getNickName());
    }

    @Test
    public void myQrCardIsTitledAsMine() throws Exception {
        AccountInfoActivity info = rig.launch(AccountInfoActivity.class, null);
        info.findViewById(R.id.qrcode_layout).performClick();
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(QRcodeActivity.class.getName(), next.getComponent().getClassName());
        QRcodeActivity card = rig.launch(QRcodeActivity.class, next);
        assertTrue(JobsDRig.texts(card).contains("My QR code"));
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
