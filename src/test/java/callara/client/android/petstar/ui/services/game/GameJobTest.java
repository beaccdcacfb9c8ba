/*
 * Robolectric job tests for the games screen against the rig's server. They cover the list's
 * sections and play action, a download whose progress a latch holds at halfway, the installer
 * intent for a finished download, and the ad banner. The row helper finds a laid-out list row by
 * the text of its name view, and shownPage finds the banner page scrolled into view. Both return
 * null when nothing matches yet, and the wait checks rely on that.
 */
package callara.client.android.petstar.ui.services.game;

import android.content.Intent;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import replacement.server.Feed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The games list holds the curated apps and the web games; "play" opens the H5 game page. */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void playingAWebGameOpensItsPage() throws Exception {
        // Built straight through Robolectric, with no account registered.
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // two section rows, two curated apps and four web games
        AppTestRig.until("the games list", new AppTestRig.Check() {
            @Override
            public boolean ok() {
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
        // Only the end of the URL is checked, so the server's host does not matter.
        assertTrue(opened.getStringExtra("url").endsWith("/game/play?gameId=1"));
    }

    @Test
    public void aDownloadingGamesOwnRowShowsItsProgress() throws Exception {
        // the app's file comes in chunks, the second half only when the test lets it
        final CountDownLatch rest = new CountDownLatch(1);
        // The rig's server answers the curated app's file with this handler, so the test controls
        // how fast the bytes arrive.
        rig.server.raw("/files/apk/local.petstar.puppytown.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Twenty chunks of 10000 bytes make 200000 bytes, the same total that the trial
                // response below and the full response both declare.
                byte[] chunk = new byte[10000];
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                if ("bytes=0-0".equals(exchange.getRequestHeaders().getFirst("Range"))) {
                    // the downloader's trial asks for the length first
                    exchange.getResponseHeaders().set("Content-Range", "bytes 0-0/200000");
                    // A 206 partial answer with a one-byte body and the total length in
                    // Content-Range, as a request for byte 0 alone expects.
                    exchange.sendResponseHeaders(206, 1);
                    exchange.getResponseBody().write(0);
                    exchange.getResponseBody().close();
                    return;
                }
                exchange.sendResponseHeaders(200, chunk.length * 20L);
                OutputStream out = exchange.getResponseBody();
                try {
                    for (int i = 0; i < 20; i++) {
                        // After ten chunks (100000 of 200000 bytes, or 50 percent) the handler
                        // waits up to ten seconds for the latch, which holds the progress bar at
                        // half while the test looks at it.
                        if (i == 10) {
                            rest.await(10, TimeUnit.SECONDS);
                        }
                        out.write(chunk);
                        out.flush();
                        // The 30 ms pause spreads the chunks out, so the downloader reports
                        // progress more than once.
                        Thread.sleep(30);
                    }
                } catch (InterruptedException e) {
                    // An interrupted handler stops without closing the stream, leaving the
                    // download unfinished.
                    return;
                }
                out.close();
            }
        });
        try {
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
            AppTestRig.until("the curated apps", new AppTestRig.Check() {
                @Override
                public boolean ok() {
                    return row(list, "Puppy town") != null && row(list, "Pet dress-up") != null;
                }
            });
            // Before the tap, the row's button shows its label.
            assertEquals(activity.getString(R.string.pet_text_494),
                    ((TextView) row(list, "Puppy town").findViewById(R.id.button)).getText().toString());
            row(list, "Puppy town").findViewById(R.id.button).performClick();

            // the downloader hands its progress to the main thread in short delayed batches
            AppTestRig.until("progress on the row", new AppTestRig.Check() {
                @Override
                public boolean ok() {
                    ProgressBar progress = (ProgressBar) row(list, "Puppy town").findViewById(R.id.progress);
                    // At least 40 rather than exactly 50, since progress can arrive in batches and
                    // lag behind the bytes sent.
                    return progress.getVisibility() == View.VISIBLE && progress.getProgress() >= 40;
                }
            });
            View own = row(list, "Puppy town");
            assertEquals(View.GONE, own.findViewById(R.id.button).getVisibility());
            // 50 with a tolerance of 10, matching the handler's halfway stall.
            assertEquals(50, ((ProgressBar) own.findViewById(R.id.progress)).getProgress(), 10);
            // the row above stays as it was
            View above = row(list, "Pet dress-up");
            assertEquals(View.GONE, above.findViewById(R.id.progress).getVisibility());
            assertEquals(activity.getString(R.string.pet_text_494), ((TextView) above.findViewById(R.id.button)).getText().toString());
        } finally {
            // Releasing the latch in finally lets the handler finish even when an assertion fails,
            // so its thread is not left waiting the full ten seconds.
            rest.countDown();
        }
    }

    @Test
    public void aDownloadedGameOpensTheInstallerOnItsPackage() throws Exception {
        // as the device sets it for an app targeting Android 7+: handing out a file Uri kills the app
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.enableDeathOnFileUriExposure();
        try {
            GameActivity activity = rig.launch(GameActivity.class, null);
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
            AppTestRig.until("the curated apps", new AppTestRig.Check() {
                @Override
                public boolean ok() {
                    return row(list, "Puppy town") != null;
                }
            });
            row(list, "Puppy town").findViewById(R.id.button).performClick();

            // when the download finishes the system installer opens on the package and reads it
            Intent installer = AppTestRig.nextIntent(activity);
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            // A file Uri would now kill the process, so reaching this point means the data is a
            // content Uri, which the installer can read only with this grant.
            assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            byte[] apk = rig.server.files().get("apk/local.petstar.puppytown.apk").data;
            // Reading through the content resolver shows the granted Uri really serves the file.
            DataInputStream in = new DataInputStream(activity.getContentResolver().openInputStream(installer.getData()));
            byte[] read = new byte[apk.length];
            in.readFully(read);
            // After exactly the file's length has been read, the stream must be at its end, so the
            // Uri serves no more and no fewer bytes than the server holds.
            assertEquals(-1, in.read());
            in.close();
            assertArrayEquals(apk, read);
        } finally {
            StrictMode.setVmPolicy(policy);
        }
    }

    @Test
    public void theBannerOpensOnItsFirstAd() throws Exception {
        rig.register("13900001301", "Gamer");
        // Three ads with ids 1 to 3 and redirect URLs ending in their ids, so the URL opened later
        // tells which ad was clicked.
        for (int i = 1; i <= 3; i++) {
            JsonObject ad = new JsonObject();
            ad.addProperty("id", i);
            ad.addProperty("placeType", 13);
            ad.addProperty("openType", 1);
            ad.addProperty("redirectUrl", "http://ads.example/" + i);
            Feed.of(rig.server).addAd(ad);
        }
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.ad_view_pager);
        AppTestRig.until("the banner", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The pager must be on screen and laid out; otherwise shownPage has nothing to
                // match.
                return pager.isShown() && shownPage(pager) != null;
            }
        });
        // the page on screen is the first ad
        shownPage(pager).findViewById(R.id.img).performClick();
        assertEquals("http://ads.example/1", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager lays pages side by side, so the page in view is the one whose left edge
            // equals the scroll offset. The width check stops a pager that is not yet laid out,
            // where every left edge and the scroll are zero, from matching its first child.
            if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String name) {
        // Only children currently attached to the list are searched, so a row that is scrolled off
        // or not yet bound gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.name);
            if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
