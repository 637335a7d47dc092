/*
 * Robolectric tests of the launcher screen that settles on a first position. Each test sets up a
 * different device: a stored position, a network fix, both providers off, GPS alone or the
 * permission revoked. It builds PreMainActivity and drives it by idling the main looper, answering
 * the permission request, clicking dialog buttons and simulating fixes. It then checks what
 * Preferences holds and which screen opened next. AddressGeocoder, deviceAt and nextActivity are
 * public and static because MainActivityTest reuses them. The fallback cases expect the Córdoba
 * point (-31.4227954, -64.1779887).
 */
package com.brinoza.preciosclaros;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.ui.map.MapActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher settles on a first position (stored, device fix, map or Córdoba). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreMainActivityTest.AddressGeocoder.class)
public class PreMainActivityTest {

    /** The device's geocoder: one address line naming any point; a name is found in Córdoba and Montevideo. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Locale.ROOT keeps a dot as the decimal separator whatever the default locale, and three
         * decimals round the point: (-31.40, -64.20) gives "Calle -31.400 -64.200".
         */
        public static String addressOf(double lat, double lng) {
            return String.format(Locale.ROOT, "Calle %.3f %.3f", lat, lng);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(new Locale("es", "AR"));
            address.setAddressLine(0, addressOf(lat, lng));
            return Collections.singletonList(address);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Builds two candidates carrying the queried name: one in AR at -31.40 and one in UY
            // at -34.90, both at longitude -64.19.
            List<Address> found = new ArrayList<>();
            for (String[] place : new String[][]{{"AR", "Argentina", "-31.40"}, {"UY", "Uruguay", "-34.90"}}) {
                Address address = new Address(new Locale("es", place[0]));
                address.setAddressLine(0, name);
                address.setCountryCode(place[0]);
                address.setCountryName(place[1]);
                address.setLatitude(Double.parseDouble(place[2]));
                address.setLongitude(-64.19);
                found.add(address);
            }
            // Honours max: a max of 1 yields only the Argentine address, 0 yields an empty list.
            return found.subList(0, Math.min(max, found.size()));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Preferences prefs;

    @Before
    public void setUp() {
        // Singletons outlive a test: Preferences on this test's app, no receivers of earlier screens.
        ReflectionHelpers.setStaticField(Preferences.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Fetched after the reset, so it is a new instance for this test.
        prefs = Preferences.getInstance(app);
        // The location searches of this test don't queue behind ones an earlier test left polling.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
    }

    /** Turns a location provider on and gives the device a network fix there. */
    public static void deviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is switched on; the GPS provider's state is left as it was.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Accuracy and the current clock time make the fix a complete, fresh reading.
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // The shadow reports the fix on the network provider, where the app's location search can
        // pick it up.
        shadowOf(manager).simulateLocation(fix);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the app's location permission request as the user would. */
    private static void answerPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fails the test unless the app's first requested permission is fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        if (grant) {
            // Granting in the shadow before the callback keeps any later permission check in step
            // with the result handed in.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs whatever the permission callback posted to the main looper.
        idle();
    }

    /** The next screen of this app that the activity opened (system screens skipped). */
    public static String nextActivity(Activity activity) {
        Intent next;
        // Drains the started intents: ones without a component, such as the location settings
        // action, are skipped and consumed; null once none remain.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    public static void assertPosition(double lat, double lng, LatLng position) {
        // A tolerance of 1e-9 allows only rounding noise in the stored doubles.
        assertEquals(lat, position.latitude, 1e-9);
        assertEquals(lng, position.longitude, 1e-9);
    }

    @Test
    public void storedPositionGoesStraightToMain() {
        // With a position already stored, no permission prompt or dialog is needed before main
        // opens.
        prefs.savePosition(new LatLng(-34.6, -58.4));
        Activity activity = Robolectric.buildActivity(PreMainActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextActivity(activity));
        assertTrue(activity.isFinishing());
    }

    /** Fresh install with location on: permission granted, the fix's address offered as use / change. */
    private AlertDialog addressDialog(Activity activity) {
        // Relies on deviceAt having been called first; the expected message is the fix's address
        // plus a trailing space.
        idle();
        answerPermission(activity, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(AddressGeocoder.addressOf(-31.40, -64.20) + " ", message.getText().toString());
        return dialog;
    }

    @Test
    public void useSavesDeviceFixAndOpensMain() {
        deviceAt(-31.40, -64.20);
        Activity activity = Robolectric.buildActivity(PreMainActivity.class).setup().get();
        // Nothing is saved until the user answers the dialog.
        assertTrue(!prefs.hasPosition());
        // The positive button is "use".
        addressDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertPosition(-31.40, -64.20, prefs.getPosition());
        assertEquals(MainActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void changeOpensMap() {
        deviceAt(-31.40, -64.20);
        Activity activity = Robolectric.buildActivity(PreMainActivity.class).setup().get();
        // The negative button is "change".
        addressDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(MapActivity.class.getName(), nextActivity(activity));
    }

    /** Location off: the settings screen; back with it on, the permission refused: Córdoba and home. */
    @Test
    public void refusedPermissionSavesCordobaAndOpensMain() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off the launcher sends the user to the system location settings
        // first.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity activity = Robolectric.buildActivity(PreMainActivity.class).setup().get();
        idle();
        // The first started intent must be the settings action; it has no component, so
        // nextActivity would skip it.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Switches location on before the settings screen returns, as the user would.
        deviceAt(-31.40, -64.20);
        // Delivers the settings screen's result, which resumes the launcher's flow.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        // Refusing the permission makes the launcher save the Córdoba fallback.
        answerPermission(activity, false);
        assertPosition(-31.4227954, -64.1779887, prefs.getPosition());
        assertEquals(MainActivity.class.getName(), nextActivity(activity));
        assertTrue(activity.isFinishing());
    }

    /** A device with GPS alone: the search asks for GPS fixes and offers the one that comes. */
    @Test
    public void gpsOnlyDeviceAsksForGpsFixes() throws Exception {
        LocationManager manager = gpsOnly();
        Activity activity = Robolectric.buildActivity(PreMainActivity.class).setup().get();
        idle();
        answerPermission(activity, true);
        // The search registered a request on the GPS provider, the only one enabled.
        assertFalse(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        gpsFix(manager);
        // The fix is handled off the main thread, so await polls up to 5 s for the dialog.
        assertTrue(TestHost.await(() -> ShadowDialog.getLatestDialog() != null));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(AddressGeocoder.addressOf(-31.40, -64.20) + " ", message.getText().toString());
    }

    /** The permission taken back while GPS is searched: no fix is read, Córdoba is saved. */
    @Test
    public void searchWithoutPermissionEndsInCordoba() throws Exception {
        LocationManager manager = gpsOnly();
        Activity activity = Robolectric.buildActivity(PreMainActivity.class).setup().get();
        idle();
        answerPermission(activity, true);
        // Revoked after the grant, so the pending GPS search runs without permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gpsFix(manager);
        // Waits for the fallback save, since no fix may be read.
        assertTrue(TestHost.await(() -> prefs.hasPosition()));
        // No dialog means no address was offered.
        assertNull(ShadowDialog.getLatestDialog());
        assertPosition(-31.4227954, -64.1779887, prefs.getPosition());
        assertEquals(MainActivity.class.getName(), nextActivity(activity));
    }

    /**
     * GPS on and network off, so only GPS can supply a fix.
     */
    private LocationManager gpsOnly() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return manager;
    }

    private static void gpsFix(LocationManager manager) {
        // Same point as deviceAt but on GPS, with a tighter accuracy of 10.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-31.40);
        fix.setLongitude(-64.20);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }
}
