/*
 * Robolectric tests of the home screen, each started with a saved position, the location
 * permission granted and a TestHost answering API paths from its replies map. The first test loads
 * stores and filter values. It checks that search stays disabled until the started
 * ApiIntentService requests run, that the store ids and sorted filter value sets land in
 * Preferences, and that "change location" opens the map. The second test opens the screen against
 * three failing stores replies and reads the toast each one leaves.
 */
package com.brinoza.preciosclaros;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.ui.map.MapActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the home screen for the saved position. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreMainActivityTest.AddressGeocoder.class)
public class MainActivityTest {

    /**
     * One store record in the API's JSON shape; its id "1-1-101" is what the first test expects
     * back from getNearPositionStoreIds.
     */
    private static final String STORE = "{\"id\":\"1-1-101\",\"sucursalId\":\"101\",\"banderaDescripcion\":\"Serrana\","
            + "\"direccion\":\"Av. Colón 350\",\"localidad\":\"Córdoba\",\"provincia\":\"Córdoba\","
            + "\"lat\":\"-31.419\",\"lng\":\"-64.182\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        // TestHost comes first because its constructor clears the Preferences singleton, so the
        // instance fetched next is the one this test's screens also get.
        host = new TestHost();
        prefs = Preferences.getInstance(app);
        // The screen must show this saved point, not the device fix: the geocoder shadow turns it
        // into "Calle -31.423 -64.178".
        prefs.savePosition(new LatLng(-31.4227954, -64.1779887));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        // TestHost always listens on port 8080, so each test must stop its server before the next
        // test starts one.
        host.shutdown();
    }

    @Test
    public void showsPositionLoadsStoresAndFiltersOffersCurrentLocation() throws Exception {
        // Keyed by the path after /prod/, which is how TestHost's dispatcher picks a reply.
        host.replies.put("sucursales", "{\"sucursales\":[" + STORE + "]}");
        // Supermercado lists Serrana before Alfa, yet the test expects them read back as Alfa,
        // Serrana; the Mayorista group is never checked.
        host.replies.put("filtros", "{\"valoresFiltrables\":{\"Supermercado\":{\"Serrana\":2,\"Alfa\":1},"
                + "\"Hipermercado\":{\"Maxi\":1},\"Autoservicio\":{\"Don Pepe\":1},\"Tradicional\":{\"Almacén\":3},"
                + "\"Mayorista\":{\"Grande\":1}}}");
        // The fix (-31.40, -64.20) differs from the saved position, so the location text proves
        // the screen uses the stored point.
        PreMainActivityTest.deviceAt(-31.40, -64.20);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        View search = activity.findViewById(R.id.search_products);

        // The expected text is the geocoder's address line followed by one space.
        assertEquals(PreMainActivityTest.AddressGeocoder.addressOf(-31.4227954, -64.1779887) + " ",
                ((TextView) activity.findViewById(R.id.current_location_txt)).getText().toString());
        // Before runServices the stores request has only been queued as a started service, so no
        // reply has arrived yet.
        assertFalse(search.isEnabled());
        TestHost.runServices();
        assertTrue(search.isEnabled());
        assertEquals("1-1-101", prefs.getNearPositionStoreIds());
        // takeRequest discards other recorded requests until one for /prod/sucursales; null would
        // mean no request reached the server.
        assertNotNull(host.takeRequest("sucursales"));

        // The filter values arrive on another thread, so await idles the looper for up to 5 s
        // until the preferences file holds the TRADICIONAL_SET key.
        assertTrue(TestHost.await(() -> app.getSharedPreferences("com.brinoza.preciosclaros.Preferences", 0)
                .contains(Preferences.TRADICIONAL_SET)));
        assertEquals(Arrays.asList("Alfa", "Serrana"), prefs.getFiltersValueSet(Preferences.SUPERMERCADOS_SET));
        assertEquals(Arrays.asList("Maxi"), prefs.getFiltersValueSet(Preferences.HIPERMERCADOS_SET));
        assertEquals(Arrays.asList("Don Pepe"), prefs.getFiltersValueSet(Preferences.AUTOSERVICIOS_SET));
        assertEquals(Arrays.asList("Almacén"), prefs.getFiltersValueSet(Preferences.TRADICIONAL_SET));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.current_location_button).getVisibility());
        // nextActivity skips started intents that have no component, so only one of this app's
        // screens can match.
        activity.findViewById(R.id.change_location_button).performClick();
        assertEquals(MapActivity.class.getName(), PreMainActivityTest.nextActivity(activity));
        // Destroying the screen keeps it from outliving the test.
        screen.destroy();
    }

    /** ApiService's three error kinds, each shown by the home screen's toast. */
    @Test
    public void storeRequestErrorsReachTheToast() throws Exception {
        // No "sucursales" reply is set yet, so the dispatcher answers 404.
        assertEquals(app.getString(R.string.error_service), storesToast());
        // A body that is not JSON exercises the parse error.
        host.replies.put("sucursales", "no es json");
        assertEquals(app.getString(R.string.ops), storesToast());
        // With the server down the request cannot connect; tearDown later calls shutdown a second
        // time.
        host.shutdown();
        assertEquals(app.getString(R.string.error_internet), storesToast());
    }

    /**
     * Opens a fresh screen, runs its requests, checks that search stays disabled after the error
     * and returns the newest toast's text.
     */
    private String storesToast() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.runServices();
        assertFalse(screen.get().findViewById(R.id.search_products).isEnabled());
        screen.destroy();
        return ShadowToast.getTextOfLatestToast();
    }
}
