package callara.client.android.petstar.ui.dynamic.moments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.JobsBRig;
import callara.client.android.petstar.ui.main.MainActivity;
import replacement.server.JobsBEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * J13: a circle joined as the screens join it shows on the circles page of the Show tab
 * (MomentsFragment); leaving takes it out of the joined list again.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsJobTest {

    private JobsBRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new JobsBRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aJoinedCircleShowsOnTheCirclesPage() throws Exception {
        rig.login("circles@jobs.example", "Viewer");
        MomentBean cats = new MomentBean();
        cats.id = JobsBEndpoints.circleId(rig.server, "Cats");
        cats.circleName = "Cats";
        JobsBRig.Result<Boolean> join = new JobsBRig.Result<Boolean>();
        MomentsController.getInstance().joinMoments(rig.account(), cats, 0, join);
        assertNull(join.await().error);
        assertEquals("Cats", joined().circles.get(0).circle.circleName);

        final MainActivity activity = rig.launch(MainActivity.class, null);
        JobsBRig.until("moments title", new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return activity.findViewById(R.id.dynamic_main_title_moments) != null;
            }
        });
        activity.findViewById(R.id.dynamic_main_title_moments).performClick();
        JobsBRig.until("joined circle", activity, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.texts(activity).contains("Cats");
            }
        });
    }

    @Test
    public void leavingACircleTakesItOutOfTheJoinedList() throws Exception {
        rig.login("leave@jobs.example", "Viewer");
        MomentBean dogs = new MomentBean();
        dogs.id = JobsBEndpoints.circleId(rig.server, "Dogs");
        JobsBRig.Result<Boolean> join = new JobsBRig.Result<Boolean>();
        MomentsController.getInstance().joinMoments(rig.account(), dogs, 0, join);
        assertNull(join.await().error);
        JobsBRig.Result<Boolean> quit = new JobsBRig.Result<Boolean>();
        MomentsController.getInstance().quitMoments(rig.account(), dogs, 0, quit);
        assertNull(quit.await().error);
        assertEquals(0, joined().circles.size());
    }

    private GetMomentsListBean joined() throws Exception {
        JobsBRig.Result<GetMomentsListBean> list = new JobsBRig.Result<GetMomentsListBean>();
        MomentsController.getInstance().getJoinMomentsList(rig.account(), false, 1, 20, list);
        assertNull(list.await().error);
        return list.value;
    }
}
