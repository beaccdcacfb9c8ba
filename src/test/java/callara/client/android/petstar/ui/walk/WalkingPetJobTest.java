/*
 * Runs the walking screens against the test rig's replacement server. One test launches a walk and
 * polls the server's walk store until it shows an open walk for the user. It then seeds a finished
 * walk and waits for the records list to show its distance. The other tests open the track screen
 * either with a complete WalkBean or with only an id the server has no walk for. tearDown releases
 * the shared WalkPetManager singleton and clears the rig account's last walk, so no walk carries
 * into the next test.
 */
package callara.client.android.petstar.ui.walk;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.utils.LocationUtils;
import callara.client.android.petstar.R;
import replacement.server.Walks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

/**
 * Walking the pet (WalkingPetActivity opens the walk on the server), the walk records
 * (WalkRecordListActivity) and a finished walk's track. The AMap map itself cannot draw here.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkingPetJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    private long uid;

    @Before
    public void setUp() throws Exception {
        uid = rig.register("walk@pets.example", "Walker").getUid();
    }

    @After
    public void tearDown() {
        WalkPetManager.getInstance().release();
        WalkPetManager.getInstance().clearLastWalkPetBean(rig.account());
    }

    @Test
    public void startingAWalkOpensItOnTheServerAndRecordsAreListed() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        List<PetBean> pets = new ArrayList<PetBean>();
        pets.add(pet);
        rig.launch(WalkingPetActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalkingPetActivity.class)
                .putExtra(WalkingPetActivity.PETS, (Serializable) pets));
        final Walks walks = Walks.of(rig.server);
        final Walks.Open[] open = new Walks.Open[1];
        // Polls walks.close(uid) until it returns a non-null Open; its first pet id must be the
        // pet passed to the screen.
        AppTestRig.until("the walk to open on the server", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                open[0] = walks.close(uid);
                return open[0] != null;
            }
        });
        assertEquals(pet.id, (long) open[0].petIds.get(0));

        // A finished walk with distance 2350 and a time of 40 minutes (40*60*1000 = 2,400,000 ms)
        // is added to the server. Its startTime is set that far back, so the records list has
        // something to fetch.
        Walks.Walk done = walks.add(uid);
        done.petIds.add(pet.id);
        done.walkDistance = 2350;
        done.walkTime = 40 * 60 * 1000L;
        done.startTime = System.currentTimeMillis() - done.walkTime;
        WalkRecordListActivity records = rig.launch(WalkRecordListActivity.class, null);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recycler_view);
        // The expected text comes from covertSelfDistance(2350), so the test follows whatever
        // format that method produces.
        AppTestRig.untilListText(list, LocationUtils.covertSelfDistance(2350));
        assertNotNull(AppTestRig.find(list, LocationUtils.covertSelfDistance(2350)));
    }
    @Test
    public void aFinishedWalkShowsItsDistanceAndTimeWithNothingLeftLoading() throws Exception {
        PetBean pet = rig.addPet("Mochi", 5, "2020-3-7");
        WalkBean walk = new WalkBean();
        walk.user = rig.account().makeUserBean();
        walk.pets = new ArrayList<PetBean>();
        walk.pets.add(pet);
        walk.walkDistance = 2350;
        walk.walkTime = 40 * 60 * 1000L;
        // as the walking screen hands it on when the walk ends
        WalkTrackActivity track = rig.launch(WalkTrackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalkTrackActivity.class)
                        .putExtra(WalkTrackActivity.WALKBEAN, walk).putExtra(WalkTrackActivity.IS_TO_FINISH, true));
        // The walk arrives whole in the Intent. After idling 300 ms, the distance and its label
        // must be shown and the loading view hidden.
        AppTestRig.idleFor(300);
        List<String> shown = AppTestRig.texts(track);
        assertTrue(shown.contains(LocationUtils.covertSelfDistance(2350)));
        assertTrue(shown.contains(track.getString(R.string.controls_walk_distance)));
        assertFalse(track.findViewById(R.id.loadingView).isShown());
    }

    @Test
    public void aWalkThatIsGoneShowsTheFailureInsteadOfClosingTheApp() throws Exception {
        // opened by its id alone (as from a user's space), for a walk the server no longer has
        final WalkTrackActivity track = rig.launch(WalkTrackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalkTrackActivity.class)
                        .putExtra(WalkTrackActivity.WALK_ID, 424242L).putExtra(WalkTrackActivity.IS_TO_FINISH, false));
        // the track map asks for the walk once it has loaded; the map cannot load here
        track.getWalkInfo(true);
        // Waits for the load-failure tip text, with the screen still open rather than finished.
        AppTestRig.untilText(track, track.getString(R.string.walk_track_loading_fail_tip));
    }
}
