package callara.client.android.petstar.ui.services.game;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J48: the games list holds the curated apps and the web games; "play" opens the H5 game page. */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {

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
    public void playingAWebGameOpensItsPage() throws Exception {
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // two section rows, two curated apps and four web games
        JobsFSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((CommonRcvAdapter) list.getAdapter()).getDataCount() == 8 && row(list, "Catch the ball") != null;
            }
        });
        View row = row(list, "Catch the ball");
        TextView play = (TextView) row.findViewById(R.id.button);
        assertEquals(activity.getString(R.string.game_play), play.getText().toString());
        play.performClick();

        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(PublicWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("/game/play?gameId=1"));
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.name);
            if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
