/*
 * Robolectric tests of the settings screen. Choosing a store type saves it and closes the screen,
 * and the nearby-store reload started with it must still run after the screen is destroyed. The
 * first test checks the request's lat parameter and the saved store ids, the second a reload that
 * fails, and both check that no LocalBroadcastManager receivers remain. A third test resolves
 * ACTION_APPLICATION_PREFERENCES against the manifest. setUp builds TestHost before fetching
 * Preferences because its constructor resets that singleton.
 */
package com.brinoza.preciosclaros;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.brinoza.preciosclaros.business.cache.Preferences;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        prefs = Preferences.getInstance(app);
        prefs.savePosition(new LatLng(-31.42, -64.18));
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    @Test
    public void storeTypeChangeReloadsStoresAndCloses() throws Exception {
        // This store record has no lat or lng fields; only its id is checked afterwards.
        host.replies.put("sucursales", "{\"sucursales\":[{\"id\":\"1-1-101\",\"banderaDescripcion\":\"Serrana\","
                + "\"direccion\":\"Av. Colón 350\",\"localidad\":\"Córdoba\",\"provincia\":\"Córdoba\"}]}");
        ActivityController<PreferencesActivity> screen = chooseSupermarkets();
        assertTrue(screen.get().isFinishing());
        // Closed before the reload answers: its reply is still saved, then nothing stays registered.
        screen.pause().stop().destroy();
        // The reload is run only now, after the screen is gone.
        TestHost.runServices();
        RecordedRequest request = host.takeRequest("sucursales");
        // The lat parameter comes from the position saved in setUp.
        assertEquals("-31.42", request.getRequestUrl().queryParameter("lat"));
        assertEquals("1-1-101", prefs.getNearPositionStoreIds());
        // An empty receiver map shows the reload's reply did not leave a registration behind.
        assertTrue(receivers().isEmpty());
    }

    /** Opens settings and picks the third store type, which closes them. */
    private ActivityController<PreferencesActivity> chooseSupermarkets() {
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // The preference fragment sits in android.R.id.content; its ListView holds the preference
        // rows.
        ListView list = screen.get().getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        // Clicking row 0 opens the store type dialog.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item index 2 is the type the test expects back as Supermercado.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The chosen types are stored as one bracketed string.
        assertEquals("[Supermercado]", prefs.getFilterTypes());
        return screen;
    }

    /** A reload that fails after settings closed shows no error and leaves no receiver behind. */
    @Test
    public void reloadErrorAfterSettingsClosed() {
        // No "sucursales" reply is set, so the reload gets a 404 after the screen is destroyed.
        chooseSupermarkets().pause().stop().destroy();
        TestHost.runServices();
        // The latest toast is still the success toast shown on choosing, so the failed reload
        // added none.
        assertEquals(app.getString(R.string.filter_success), ShadowToast.getTextOfLatestToast());
        assertTrue(receivers().isEmpty());
    }

    private Map<?, ?> receivers() {
        // Reads the private mReceivers map of the support LocalBroadcastManager singleton by
        // reflection.
        return ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
    }

    @Test
    public void manifestAnswersApplicationPreferences() {
        // Restricting the intent to this package makes resolveActivity match only this app's
        // manifest entry.
        Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertEquals(PreferencesActivity.class.getName(), info.activityInfo.name);
    }
}
