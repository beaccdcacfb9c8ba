package callara.client.android.petstar.ui.face;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsC;
import callara.client.android.petstar.ui.JobsERig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J54: a sticker pack opened from the centre is downloaded to the phone (through FileDownloader's
 * service, bound as on a phone) and listed in the manage screen; a pack beyond the user's coins
 * is not bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FaceCenterJobTest {

    private final JobsFSupport support = new JobsFSupport();
    private Account account;
    private FaceCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        support.start();
        account = support.loginUser("13900005401");
        Wallet wallet = Wallet.of(support.server);
        synchronized (wallet) {
            wallet.purse(account.getUid()).coin = 25;
        }
        activity = Robolectric.buildActivity(FaceCenterActivity.class).setup().get();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return packButton("Hamster party") != null;
            }
        });
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void aPackOpenedFromTheCentreDownloadsAndShowsInTheManageList() throws Exception {
        ((View) packButton("Puppy moods").getParent()).performClick();
        final FaceDetailActivity detail = Robolectric.buildActivity(FaceDetailActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsC.showsText(detail.findViewById(R.id.face_name), "Puppy moods")
                        && shown(detail, R.id.download_button, "Download");
            }
        });
        assertTrue(JobsERig.clickText(detail.getWindow().getDecorView(), "Download"));
        // the downloader hands its progress to the screen in timed batches: the clock runs on;
        // at 100% the button offers to use the pack
        assertTrue("not downloaded", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(detail, R.id.download_button, "Use");
            }
        }));

        activity.findViewById(R.id.rightTextView).performClick();
        final FaceManageActivity manage = Robolectric.buildActivity(FaceManageActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsC.showsText(manage.findViewById(R.id.face_sort_list), "Puppy moods");
            }
        });
    }

    @Test
    public void packBeyondTheCoinsIsNotBought() throws Exception {
        packButton("Hamster party").performClick();
        confirm();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        assertEquals(25, Wallet.of(support.server).purse(account.getUid()).coin);
    }

    private void confirm() throws Exception {
        JobsFSupport.idleFor(100);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static boolean shown(FaceDetailActivity detail, int id, String text) {
        View view = detail.findViewById(id);
        return view != null && view.isShown() && text.equals(((TextView) view).getText().toString());
    }

    private View packButton(String name) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.face_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.face_name);
            if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.face_button);
            }
        }
        return null;
    }
}
