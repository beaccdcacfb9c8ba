package callara.client.android.petstar.ui.services.cityshop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.AppStateRule;
import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J47: the local shops list is filled from the server's directory; a category card narrows it. */
@RunWith(RobolectricTestRunner.class)
public class ShopMainJobTest {

    @Rule
    public final AppStateRule appState = new AppStateRule();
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
    public void shopListIsFilledFromTheServer() throws Exception {
        List<String> names = shownNames(new Intent(), 6);
        assertTrue(names.contains("Happy Paws Shop"));
    }

    @Test
    public void categoryCardShowsOnlyThatCategory() throws Exception {
        // as RaiseAdapter's hospital card opens it
        Intent intent = new Intent().putExtra("categoryId", 1L).putExtra("categoryName", "Pet hospitals");
        List<String> names = shownNames(intent, 2);
        assertTrue(names.contains("Riverside Animal Hospital"));
        assertTrue(names.contains("Green Park Vet Clinic"));
    }

    private List<String> shownNames(Intent intent, final int count) throws Exception {
        final ShopMainActivity activity = Robolectric.buildActivity(ShopMainActivity.class, intent).setup().get();
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
                System.out.println("DBG " + (list == null ? "nolist" : ((CommonRcvAdapter) list.getAdapter()).getDataCount() + " c=" + list.getChildCount() + " h=" + list.getHeight() + " near_list=" + activity.findViewById(R.id.near_list).getHeight()+ " near_map=" + activity.findViewById(R.id.near_map).getHeight()));
                return list != null && ((CommonRcvAdapter) list.getAdapter()).getDataCount() == count
                        && list.getChildCount() > 0;
            }
        });
        JobsFSupport.idleFor(200);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(count, ((CommonRcvAdapter) list.getAdapter()).getDataCount());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.name);
            if (name instanceof TextView) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }
}
