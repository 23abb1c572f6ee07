/*
 * Tests the launcher activity under Robolectric: the position text shows a default coordinate
 * until the LocationManager reports a location, then the address line when the Geocoder finds one,
 * then coordinates again when the Geocoder answers null, and a disconnected message once the
 * provider is switched off. The tests also check that the shown position is copied into the start
 * fields of GCApplication, and that both buttons and two menu items open Options and GameOptions.
 * Location updates go through the shadow LocationManager and reach the activity only after the
 * main looper is idled.
 */
package de.garbetix.geocrosswords;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

/**
 * The start screen: position, provider state and the ways on to the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoCrosswordsTest {

    /**
     * Builds a location stamped with the current time; OSMapTest feeds all its simulated locations
     * through this helper too.
     */
    static Location location(String provider, double lat, double lon) {
        Location loc = new Location(provider);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setTime(System.currentTimeMillis());
        return loc;
    }

    /**
     * Reads the text the activity shows in its position view, which every position assertion
     * compares against.
     */
    private String position(GeoCrosswords activity) {
        return ((TextView) activity.findViewById(R.id.showPosition)).getText().toString();
    }

    /**
     * The application's LocationManager; its shadow lets the tests seed last known locations,
     * simulate updates and switch providers off.
     */
    private LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void showsDefaultPositionWithoutFix() {
        // No last known location is seeded, so both the text and GCApplication.startLat must hold
        // the default coordinate.
        GeoCrosswords activity = Robolectric.setupActivity(GeoCrosswords.class);
        assertEquals("Lat: 52.269999 Long: 10.519998", position(activity));
        assertEquals(52.269999, ((GCApplication) activity.getApplication()).startLat, 0);
    }

    @Test
    public void showsLastKnownPositionAndFollowsUpdates() throws Exception {
        LocationManager lm = locationManager();
        // An empty Criteria with enabledOnly false picks a provider among all of them, and the
        // last known location is seeded on that provider.
        String best = lm.getBestProvider(new Criteria(), false);
        shadowOf(lm).setLastKnownLocation(best, location(best, 52.25, 10.5));
        GeoCrosswords activity = Robolectric.setupActivity(GeoCrosswords.class);
        // The seeded location is shown as plain coordinates and its longitude becomes the start
        // longitude.
        assertEquals("Lat: 52.25 Long: 10.5", position(activity));
        assertEquals(10.5, ((GCApplication) activity.getApplication()).startLon, 0);

        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Bohlweg 1");
        // The geocoder is a private field of the activity, so reflection reaches it in order to
        // give its shadow an address to return.
        Field geocoder = GeoCrosswords.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        ShadowGeocoder shadowGeocoder = Shadow.extract(geocoder.get(activity));
        shadowGeocoder.setFromLocation(Collections.singletonList(address));
        // A new location now yields the single address line followed by a newline in place of the
        // coordinates.
        shadowOf(lm).simulateLocation(location(best, 52.26, 10.52));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bohlweg 1\n", position(activity));

        // Disabling the provider replaces the position text with the conDis string once the looper
        // has run.
        shadowOf(lm).setProviderEnabled(best, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.conDis), position(activity));
    }

    /** A geocoder without a backend, which answers null. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderWithoutBackend {
        /**
         * Answers null rather than a list, so the activity takes its path for a geocoder without
         * results.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowGeocoderWithoutBackend.class)
    public void showsCoordinatesWhenTheGeocoderHasNoBackend() {
        // Robolectric applies the shadow above to every Geocoder in this test, so the start screen
        // still shows the default coordinate.
        GeoCrosswords activity = Robolectric.setupActivity(GeoCrosswords.class);
        assertEquals("Lat: 52.269999 Long: 10.519998", position(activity));
        LocationManager lm = locationManager();
        shadowOf(lm).simulateLocation(location(lm.getBestProvider(new Criteria(), false), 52.26, 10.52));
        shadowOf(Looper.getMainLooper()).idle();
        // With the geocoder answering null, the simulated location is shown as coordinates, not as
        // an address.
        assertEquals("Lat: 52.26 Long: 10.52", position(activity));
    }

    @Test
    public void buttonsAndMenuOpenOptionsAndGameOptions() {
        GeoCrosswords activity = Robolectric.setupActivity(GeoCrosswords.class);
        // Each click records an intent; getNextStartedActivity hands them back one by one in the
        // order they were started.
        activity.findViewById(R.id.optionsButton).performClick();
        assertEquals(Options.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.startGameButton).performClick();
        assertEquals(GameOptions.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // clickMenuItem takes the item id; here ids 1 and 2 open Options and GameOptions, just as
        // the two buttons do.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(Options.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(2);
        assertEquals(GameOptions.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
