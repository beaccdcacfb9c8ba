package callara.client.android.petstar.ui.services.help;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * J45: a question asked through the app's controller is not in the experts' picks (the default
 * list) but shows under "new" once the user switches the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertHelpJobTest {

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
    public void askedQuestionShowsUnderNewNotUnderPicks() throws Exception {
        Account asker = support.loginUser("13900004501");
        JobsFSupport.Result<IdBean> ask = new JobsFSupport.Result<IdBean>();
        ExpertHelpController.getInstance().publicHelp(asker, 1, "Cat sneezes a lot", "Since yesterday.",
                new LinkedList<android.net.Uri>(), null, 0, 0, ask);
        ask.await();

        final ExpertHelpActivity activity = Robolectric.buildActivity(ExpertHelpActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.post_list_view);
        final CommonRcvAdapter adapter = (CommonRcvAdapter) list.getAdapter();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.help_new) != null;
            }
        });
        JobsFSupport.idleFor(300);
        assertEquals(0, adapter.getDataCount());

        activity.findViewById(R.id.help_new).performClick();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getDataCount() == 1 && titleShown(list) != null;
            }
        });
        assertEquals("Cat sneezes a lot", titleShown(list));
    }

    private static String titleShown(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.title);
            if (title instanceof TextView && ((TextView) title).getText().length() > 0) {
                return ((TextView) title).getText().toString();
            }
        }
        return null;
    }
}
