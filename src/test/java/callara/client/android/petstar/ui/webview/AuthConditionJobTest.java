package callara.client.android.petstar.ui.webview;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import callara.client.android.library.bean.ConditionBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsDRig;
import callara.client.android.petstar.ui.person.me.AuthConditionActivity;
import replacement.server.Accounts;
import replacement.server.ReplacementServer;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * J31: apply for verified status (AuthConditionWebViewActivity, AuthConditionActivity). The
 * conditions screen waits for Fresco to decode the avatar, which the image pipeline does not do
 * under Robolectric here, so the grid is checked through the controller the screen calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthConditionJobTest {

    private JobsDRig rig;
    private long me;

    @Before
    public void setUp() throws Exception {
        rig = new JobsDRig().start();
        me = rig.login("author@pets.example", "Author");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void conditionsFollowWhatTheServerKnowsOfTheUser() throws Exception {
        AuthConditionWebViewActivity web = rig.launch(AuthConditionWebViewActivity.class, null);
        web.findViewById(R.id.bottom_view).performClick();
        Intent next = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(AuthConditionActivity.class.getName(), next.getComponent().getClassName());

        // the phone condition is met once a phone is bound, the followers one stays open
        rig.server.accounts().addLogin(Accounts.key(Accounts.TYPE_PHONE, "13900002222", "86"), me,
                Accounts.TYPE_PHONE, "13900002222");
        Social.of(rig.server).follow(rig.user("Fan One"), me);
        JobsDRig.Result<ConditionListBean> result = new JobsDRig.Result<ConditionListBean>();
        UserController.getInstance().getCondition(rig.account(), false, result);
        ConditionListBean list = result.await().value;
        assertEquals(3, list.authConditions.size());
        for (ConditionBean condition : list.authConditions) {
            if (condition.id == 2) {
                assertEquals(true, condition.isAuth());
            } else if (condition.id == 3) {
                assertEquals(false, condition.isAuth());
            }
        }
    }

    @Test
    public void applicationIsRefusedUntilTheConditionsAreMet() throws Exception {
        JobsDRig.Result<ContentBean> apply = new JobsDRig.Result<ContentBean>();
        UserController.getInstance().updateAuthInfo(rig.account(), "Ann Author", "13900001111", "110101199001011234",
                "Pets Inc", "Vet", "I write about pets", ReplacementServer.HOST_FILES + "/files/avatars/author.png", apply);
        assertNotNull(apply.await().error);
        assertNull(apply.value);
    }
}
