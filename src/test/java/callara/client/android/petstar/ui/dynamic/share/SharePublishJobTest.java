/*
 * Drives the share-publishing flow end to end through Robolectric, against the rig's replacement
 * server, then reads the server's feed to see what was actually sent. The place is picked across
 * three screens (publish, provinces, cities): each screen is launched by hand from the intent the
 * one before it started, and results are handed back up the chain by hand. A shadowed
 * LocationManager is given a GPS fix, so both the province screen and the publish screen have a
 * location to show. The short-text test checks that nothing reaches the feed and that the screen
 * stays open.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.ChoiceChinaLocationActivity;
import callara.client.android.petstar.ui.person.me.ChoiceCityActivity;
import replacement.server.Feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A text typed on SharePublishActivity (whose field says what to type), with a place chosen from
 * the province and city lists
 * (whose GPS row names the located place, geocoded by the replacement server), and sent with the
 * title bar's Publish becomes a share at that place in the feed and the screen closes; a
 * text under five characters is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SharePublishJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void publishATextShareWithAChosenPlace() throws Exception {
        // Registering signs this user in, and the returned uid is what the feed entry must carry
        // at the end.
        long me = rig.register("publish@jobs.example", "Author").getUid();
        // Both the permission and an enabled GPS provider are set before any screen launches, so
        // the location requests made on creation have something to listen to.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final SharePublishActivity activity = rig.launch(SharePublishActivity.class, null);
        EditText field = (EditText) activity.findViewById(R.id.content);
        assertEquals(activity.getString(R.string.controls_share_text_hint), field.getHint().toString());
        field.setText("First snow for my dog");

        // the place screen: the GPS row names where the phone is, the lists hold the shipped places
        AppTestRig.clickText(activity, "Add location");
        // The shadow records the intent the click started; launching from that same intent gives
        // the province screen the extras the publish screen sent, and later lets the result be
        // matched to this request.
        Intent provincesRequest = Shadows.shadowOf(activity).getNextStartedActivity();
        final ChoiceChinaLocationActivity provinces = rig.launch(ChoiceChinaLocationActivity.class, provincesRequest);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.12);
        fix.setLongitude(113.30);
        // One simulated fix (23.12, 113.30) feeds both screens that are listening; the GPS row
        // then shows the geocoded name with the country in front.
        Shadows.shadowOf(locationManager).simulateLocation(fix);
        final TextView gpsRow = (TextView) provinces.findViewById(R.id.gps_location);
        AppTestRig.until("the located place", provinces, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return gpsRow.getText().toString().equals("China Guangdong Guangzhou");
            }
        });
        // the publish screen below asked where the phone is too: once it shows the place, its
        // late answer cannot replace the place chosen here
        final TextView place = (TextView) activity.findViewById(R.id.location);
        // The publish screen's own located place, without the country, must appear before the
        // choice is made; otherwise its late answer could overwrite "Guangdong Shenzhen" after it
        // is chosen.
        AppTestRig.until("the publish screen located", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return place.getText().toString().equals("Guangdong Guangzhou");
            }
        });
        final ListView provinceList = (ListView) provinces.findViewById(R.id.cities_recycler_view);
        AppTestRig.until("provinces", provinces, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Waiting for more than thirty rows makes sure the province adapter is filled
                // before clickRow searches it, so the search cannot miss a row that has not loaded
                // yet.
                return provinceList.getAdapter().getCount() > 30;
            }
        });
        Intent citiesRequest = clickRow(provinces, provinceList, "Guangdong");
        ChoiceCityActivity cities = rig.launch(ChoiceCityActivity.class, citiesRequest);
        ListView cityList = (ListView) cities.findViewById(R.id.cities_recycler_view);
        // Running the pending main-thread work lets the city screen fill its list before its rows
        // are searched.
        ShadowLooper.idleMainLooper();
        clickRow(cities, cityList, "Shenzhen");
        // Results go back in order: the city result is handed to the province screen first,
        // because the province screen's own result, passed to the publish screen next, is built
        // from it.
        Shadows.shadowOf(provinces).receiveResult(citiesRequest, Activity.RESULT_OK, Shadows.shadowOf(cities).getResultIntent());
        Shadows.shadowOf(activity).receiveResult(provincesRequest, Activity.RESULT_OK, Shadows.shadowOf(provinces).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The place is shown with a space between province and city, while the feed entry below is
        // expected to store the two names run together.
        assertEquals("Guangdong Shenzhen", place.getText().toString());

        AppTestRig.clickText(activity, "Publish");
        AppTestRig.until("screen closed", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return activity.isFinishing();
            }
        });
        // Only one share may exist, so it must be the one just published, carrying the signed-in
        // uid and the typed text.
        List<Feed.Entry> feed = Feed.of(rig.server).newestFirst();
        assertEquals(1, feed.size());
        assertEquals(me, feed.get(0).uid);
        assertEquals("First snow for my dog", feed.get(0).body.get("content").getAsString());
        assertEquals("GuangdongShenzhen", feed.get(0).body.get("address").getAsString());
    }

    /** Clicks the list row that shows name and answers the screen it starts. */
    private static Intent clickRow(Activity screen, ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String shown = item instanceof ProvinceBean ? ((ProvinceBean) item).getNameByLanguage()
                    : item instanceof CityBean ? ((CityBean) item).getNameByLanguage() : null;
            if (name.equals(shown)) {
                list.performItemClick(null, i, 0);
                return Shadows.shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aTooShortTextIsNotSent() throws Exception {
        rig.register("short@jobs.example", "Author");
        SharePublishActivity activity = rig.launch(SharePublishActivity.class, null);
        ((EditText) activity.findViewById(R.id.content)).setText("Hi");
        AppTestRig.clickText(activity, "Publish");
        // Idling for a second gives a send time to happen, so an empty feed and an open screen
        // both mean the text was refused.
        AppTestRig.idleFor(1000);
        assertFalse(activity.isFinishing());
        assertEquals(0, Feed.of(rig.server).newestFirst().size());
    }
}
