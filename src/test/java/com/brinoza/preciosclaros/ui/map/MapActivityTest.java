/*
 * Runs MapActivity under Robolectric against TestHost, with the Geocoder replaced by a shadow.
 * Each test saves a starting position, opens the screen and lets the queued service fetch the
 * stores around it. It then either taps the map or types an address until a confirmation dialog
 * appears. Pressing the dialog's positive button saves the chosen position and finishes the screen
 * with result code 2. The shadow returns null south of -40 and records whether a name lookup ran
 * on the main looper; the store markers are read by reflection from the field mHashMap.
 */
package com.brinoza.preciosclaros.ui.map;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.brinoza.preciosclaros.PreMainActivityTest;
import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seatgeek.placesautocomplete.model.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: choosing a position on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapActivityTest.MapGeocoder.class)
public class MapActivityTest {

    /**
     * The device's geocoder, with no match (null) south of -40 as at sea; notes name lookups on the
     * UI thread.
     */
    @Implements(Geocoder.class)
    public static class MapGeocoder extends PreMainActivityTest.AddressGeocoder {
        /**
         * Static, so it carries over between tests and must be reset before the part being
         * measured.
         */
        static boolean nameOnUiThread;

        @Implementation
        @Override
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Returns null rather than an empty list, so the screen has to cope with a null
            // result; positionWithoutAddressStillOpensMap uses -45 to reach this case.
            return lat < -40 ? null : super.getFromLocation(lat, lng, max);
        }

        @Implementation
        @Override
        protected List<Address> getFromLocationName(String name, int max) {
            // The OR keeps the flag true once any lookup has run on the main looper.
            nameOnUiThread |= Looper.myLooper() == Looper.getMainLooper();
            return super.getFromLocationName(name, max);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        prefs = Preferences.getInstance(app);
        // Starting position for each test; the first test checks that the store request carries
        // these coordinates.
        prefs.savePosition(new LatLng(-31.42, -64.18));
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    @Test
    public void storeMarkersAroundCameraThenTapConfirmsPosition() throws Exception {
        // Two stores with ids 101 and 102, both with commerce and flag id 1.
        host.replies.put("sucursales", "{\"sucursales\":[" + store("101", "Serrana") + "," + store("102", "Alfa") + "]}");
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class,
                MapActivity.newIntent(app, null)).setup();
        MapActivity activity = screen.get();
        // Runs the store service the screen started, so the reply has arrived before the markers
        // are checked.
        TestHost.runServices();

        RecordedRequest request = host.takeRequest("sucursales");
        assertEquals("-31.42", request.getRequestUrl().queryParameter("lat"));
        assertEquals("-64.18", request.getRequestUrl().queryParameter("lng"));
        // Markers are keyed by the integer store id, so key 102 holds the second store's marker.
        Map<Integer, Marker> markers = ReflectionHelpers.getField(activity, "mHashMap");
        assertEquals(2, markers.size());
        assertEquals("Alfa", markers.get(102).getTitle());
        // The ids of the stores near the camera are saved as composite ids joined by commas:
        // commerce 1, flag 1, then stores 101 and 102.
        assertEquals("1-1-101,1-1-102", prefs.getNearPositionStoreIdsCamera());

        // A tap right of the map's centre, east of the camera target.
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // 50 pixels right of the centre at the same height, so the latitude stays -31.42 while the
        // longitude grows.
        float x = map.getWidth() / 2f + 50;
        float y = map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper lets the tap handler run and the dialog show.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog message carries the address the geocoder returned for the tapped point.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Calle -31.420 "));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LatLng chosen = prefs.getPosition();
        assertEquals(-31.42, chosen.latitude, 1e-6);
        assertTrue(chosen.longitude > -64.18);
        // Result code 2, together with finishing, tells the caller that a position was confirmed.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        screen.destroy();
    }

    @Test
    public void typedAddressSuggestsArgentinaOnlyThenConfirmsIt() throws Exception {
        host.replies.put("sucursales", "{\"sucursales\":[]}");
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class,
                MapActivity.newIntent(app, null)).setup();
        MapActivity activity = screen.get();
        TestHost.runServices();

        final AutoCompleteTextView address = (AutoCompleteTextView) activity.findViewById(R.id.et_Address);
        address.setText("Av. Colón 350");
        // Suggestions load asynchronously, so the test waits until the adapter has items.
        assertTrue(TestHost.await(() -> address.getAdapter().getCount() > 0));
        assertEquals(1, address.getAdapter().getCount());
        assertEquals("Av. Colón 350, Argentina", ((Place) address.getAdapter().getItem(0)).description);

        // The done action searches for the typed address; the confirmation dialog appears only
        // after that lookup returns.
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TestHost.await(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The confirmed latitude, -31.40, is the one the geocoder gave for the typed address, not
        // the starting -31.42.
        assertEquals(-31.40, prefs.getPosition().latitude, 1e-6);
        assertEquals(2, shadowOf(activity).getResultCode());
        screen.destroy();
    }

    @Test
    public void addressSearchLeavesTheUiThreadFree() throws Exception {
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class,
                MapActivity.newIntent(app, null)).setup();
        AutoCompleteTextView address = (AutoCompleteTextView) screen.get().findViewById(R.id.et_Address);
        address.setText("Av. Colón 350");
        // Robolectric filters the suggestions on the UI thread; only the search itself counts.
        MapGeocoder.nameOnUiThread = false;
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TestHost.await(() -> ShadowDialog.getLatestDialog() != null));
        // False means the name lookup behind the done action ran off the main looper.
        assertFalse(MapGeocoder.nameOnUiThread);
        screen.destroy();
    }

    @Test
    public void positionWithoutAddressStillOpensMap() throws Exception {
        // -45 is south of -40, so the shadow finds no address for the starting position.
        prefs.savePosition(new LatLng(-45.0, -60.0));
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class,
                MapActivity.newIntent(app, null)).setup();
        AutoCompleteTextView address = (AutoCompleteTextView) screen.get().findViewById(R.id.et_Address);
        // With no address found, the field stays empty and the screen still opens.
        assertEquals("", address.getText().toString());
        screen.destroy();
    }

    /**
     * Store JSON with camelCase keys; lng ends with the id's third digit, so 101 sits at -64.11
     * and 102 at -64.12, which gives distinct markers.
     */
    private static String store(String id, String flag) {
        return "{\"sucursalId\":\"" + id + "\",\"comercioId\":1,\"banderaId\":1,\"banderaDescripcion\":\"" + flag
                + "\",\"direccion\":\"Av. Colón " + id + "\",\"localidad\":\"Córdoba\",\"provincia\":\"Córdoba\","
                + "\"lat\":\"-31.41\",\"lng\":\"-64.1" + id.charAt(2) + "\"}";
    }
}
