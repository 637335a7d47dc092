/*
 * Drives the filter screen of ProductsActivity under Robolectric against a stubbed local server.
 * It checks three things together: which type buttons and spinner entries the screen shows, which
 * filter values Preferences holds after apply or clear, and which query parameters the store and
 * product requests carry. Each test starts from the saved state built in setUp, with no filters,
 * three near stores and four type-to-chain value sets, and opens the screen through openFilters.
 * Requests are read back with lastRequest, which drains the server's queue, so each check sees
 * only the requests made since the previous one.
 */
package com.brinoza.preciosclaros.ui.products;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Store;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the search filters saved by FilterFragment and read by the store and product requests. */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {

    /**
     * Three stores across two types and three chains, e.g. only 1-1-101 is both a Supermercado and
     * a Serrana Súper, which is why choosing that type and chain leaves a single store.
     */
    private static final String STORES = "[" + store("1-1-101", "Supermercado", "Serrana Súper") + ","
            + store("1-2-103", "Hipermercado", "Serrana Hiper") + "," + store("2-1-104", "Supermercado", "Del Plata") + "]";

    /**
     * Stubbed server; setUp puts its replies for the store and product requests, and tearDown
     * shuts it down.
     */
    private TestHost host;
    private Preferences preferences;
    /**
     * Built once per test; every view lookup and menu click goes through it.
     */
    private ProductsActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        host.replies.put("sucursales", "{\"sucursales\":" + STORES + "}");
        host.replies.put("productos", "{\"productos\":[]}");
        // What MainActivity leaves: position, near stores and the filter value sets.
        preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // All three filters are removed so each test starts with none saved; the tests that need a
        // saved type set it after setUp.
        preferences.removeFilter(Preferences.SUCURSAL_TIPO_FILTER);
        preferences.removeFilter(Preferences.COMERCIO_BANDERA_NOMBRE_FILTER);
        preferences.removeFilter(Preferences.SUCURSAL_FILTER);
        preferences.savePosition(new LatLng(-31.42, -64.18));
        preferences.saveNearPositionStores(Store.json2stores(new JSONArray(STORES)));
        // The type sets name the chains offered per type: two for Supermercado, one each for
        // Hipermercado and Tradicional, none for Autoservicio, four in all, the number the chains
        // title label shows.
        preferences.setFiltersValueSet(Arrays.asList("Serrana Súper", "Del Plata"), Preferences.SUPERMERCADOS_SET);
        preferences.setFiltersValueSet(Collections.singletonList("Serrana Hiper"), Preferences.HIPERMERCADOS_SET);
        preferences.setFiltersValueSet(Collections.<String>emptyList(), Preferences.AUTOSERVICIOS_SET);
        preferences.setFiltersValueSet(Collections.singletonList("Don José"), Preferences.TRADICIONAL_SET);
        TestHost.bindAutocompleteService();
        activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
    }

    /**
     * The address is "Colón " plus the id, so the store spinner entry for 1-1-101 reads "Serrana
     * Súper | Colón 1-1-101 | Córdoba", joining flag, address and locality.
     */
    private static String store(String id, String type, String flag) {
        return "{\"id\":\"" + id + "\",\"sucursalTipo\":\"" + type + "\",\"banderaDescripcion\":\"" + flag
                + "\",\"direccion\":\"Colón " + id + "\",\"localidad\":\"Córdoba\",\"provincia\":\"C\"}";
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    @Test
    public void applyAndClearSaveTheFiltersTheRequestsRead() throws Exception {
        openFilters();
        Spinner chains = activity.findViewById(R.id.comercio_bandera_nombre_filter);
        Spinner stores = activity.findViewById(R.id.sucursal_filter);
        // With no filter the chains label counts all four chains, and the stores label counts the
        // three near stores.
        assertEquals("Comercios (4)", text(R.id.comercios_title_filter_label));
        assertEquals("Todos", chains.getItemAtPosition(0));
        assertEquals("Del Plata", chains.getItemAtPosition(1));
        assertEquals("Puntos de Venta (3)", text(R.id.sucursales_title_filter_label));

        // A type narrows the chains to its set and the stores to that type.
        Button supermercado = activity.findViewById(R.id.sucursal_tipo_3_filter);
        // sucursal_tipo_3 is the Supermercado button; the click selects it and sends a store
        // request whose sucursal_tipo is a JSON array holding that one type.
        supermercado.performClick();
        assertTrue(isSelected(supermercado));
        TestHost.runServices();
        assertEquals("[\"Supermercado\"]", lastRequest("sucursales").queryParameter("sucursal_tipo"));
        assertEquals(3, chains.getCount());
        // The reply stubbed in setUp lists three stores, yet the label counts 2, the two
        // Supermercado stores.
        assertEquals("Puntos de Venta (2)", text(R.id.sucursales_title_filter_label));

        // A chain narrows the stores; then one store is chosen.
        chains.setSelection(2);
        // Spinner selection callbacks are posted to the main looper, so it is idled before the
        // request can go out.
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.runServices();
        HttpUrl url = lastRequest("sucursales");
        assertEquals("[\"Serrana Súper\"]", url.queryParameter("comercio_bandera_nombre"));
        assertEquals("[\"Supermercado\"]", url.queryParameter("sucursal_tipo"));
        // Only 1-1-101 matches both type and chain; it sits at position 1 after the first entry.
        assertEquals(2, stores.getCount());
        assertEquals("Serrana Súper | Colón 1-1-101 | Córdoba", stores.getItemAtPosition(1));
        stores.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Apply saves them, reloads the stores with them and returns to the search.
        shadowOf(activity).clickMenuItem(R.id.apply_filter);
        assertEquals("Supermercado", preferences.getFilter(Preferences.SUCURSAL_TIPO_FILTER));
        assertEquals("Serrana Súper", preferences.getFilter(Preferences.COMERCIO_BANDERA_NOMBRE_FILTER));
        assertEquals("1-1-101", preferences.getFilter(Preferences.SUCURSAL_FILTER));
        TestHost.runServices();
        assertEquals("[\"Serrana Súper\"]", lastRequest("sucursales").queryParameter("comercio_bandera_nombre"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductsFragment);
        AutoCompleteTextView search = activity.findViewById(R.id.product_filter);
        search.setText("leche");
        // The search action starts the product request, which carries the saved store id as
        // id_sucursal.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.runServices();
        assertEquals("1-1-101", lastRequest("productos").queryParameter("id_sucursal"));

        // Reopened, the saved type shows selected; clear removes every filter.
        openFilters();
        Button reopened = activity.findViewById(R.id.sucursal_tipo_3_filter);
        assertTrue(isSelected(reopened));
        // Clear unselects the button at once, removes all three saved filters and reloads the
        // stores with neither parameter.
        shadowOf(activity).clickMenuItem(R.id.clear_filter);
        assertFalse(isSelected(reopened));
        assertNull(preferences.getFilter(Preferences.SUCURSAL_TIPO_FILTER));
        assertNull(preferences.getFilter(Preferences.COMERCIO_BANDERA_NOMBRE_FILTER));
        assertNull(preferences.getFilter(Preferences.SUCURSAL_FILTER));
        TestHost.runServices();
        url = lastRequest("sucursales");
        assertNull(url.queryParameter("sucursal_tipo"));
        assertNull(url.queryParameter("comercio_bandera_nombre"));
    }

    @Test
    public void pressingTheSelectedTypeUnselectsItAndAnotherMovesTheSelection() throws Exception {
        // The type is saved before opening, so the Hipermercado button opens selected.
        preferences.setFilter(Preferences.SUCURSAL_TIPO_FILTER, "Hipermercado");
        openFilters();
        Button hiper = activity.findViewById(R.id.sucursal_tipo_2_filter);
        Button super_ = activity.findViewById(R.id.sucursal_tipo_3_filter);
        assertTrue(isSelected(hiper));

        // The clicks below show each type button toggling and at most one type selected at a time.
        hiper.performClick();   // the saved type pressed again: unselected
        assertFalse(isSelected(hiper));
        hiper.performClick();   // and once more: selected again
        assertTrue(isSelected(hiper));
        hiper.performClick();
        assertFalse(isSelected(hiper));
        super_.performClick();  // nothing chosen: selected
        assertTrue(isSelected(super_));
        hiper.performClick();   // another type: the selection moves
        assertTrue(isSelected(hiper));
        assertFalse(isSelected(super_));
        hiper.performClick();   // the chosen type pressed again: nothing selected
        assertFalse(isSelected(hiper));

        // Nothing is selected at apply time, so no type is saved.
        shadowOf(activity).clickMenuItem(R.id.apply_filter);
        assertNull(preferences.getFilter(Preferences.SUCURSAL_TIPO_FILTER));
    }

    @Test
    public void applyAfterChoosingOnlyAChainKeepsTheSavedType() throws Exception {
        // Saved before opening, so the chain spinner is filled for that type, with Serrana Súper
        // at position 2.
        preferences.setFilter(Preferences.SUCURSAL_TIPO_FILTER, "Supermercado");
        openFilters();
        Spinner chains = activity.findViewById(R.id.comercio_bandera_nombre_filter);
        assertEquals("Serrana Súper", chains.getItemAtPosition(2));
        chains.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.runServices();

        // Only the chain was touched on screen, yet the type saved before opening is kept by
        // apply.
        shadowOf(activity).clickMenuItem(R.id.apply_filter);
        assertEquals("Supermercado", preferences.getFilter(Preferences.SUCURSAL_TIPO_FILTER));
        assertEquals("Serrana Súper", preferences.getFilter(Preferences.COMERCIO_BANDERA_NOMBRE_FILTER));
    }

    @Test
    public void afterClearATypeKeepsTheNearStoresAndApplyWithNoFilterReturns() throws Exception {
        openFilters();
        shadowOf(activity).clickMenuItem(R.id.clear_filter);
        TestHost.runServices();
        // Clear leaves the three saved near stores in place.
        assertEquals(3, preferences.getNearPositionStores().size());

        // A type's stores fill the spinners only; the near stores stay.
        host.replies.put("sucursales", "{\"sucursales\":[" + store("1-2-103", "Hipermercado", "Serrana Hiper") + "]}");
        Button hiper = activity.findViewById(R.id.sucursal_tipo_2_filter);
        hiper.performClick();
        TestHost.runServices();
        assertEquals("Puntos de Venta (1)", text(R.id.sucursales_title_filter_label));
        // The type's single store fills the stores label, but the saved near stores stay at three.
        assertEquals(3, preferences.getNearPositionStores().size());

        // Unselected again, apply with no filter returns to the search.
        hiper.performClick();
        TestHost.runServices();
        shadowOf(activity).clickMenuItem(R.id.apply_filter);
        TestHost.runServices();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductsFragment);
    }

    /**
     * Opens the screen from the menu; idling commits the fragment transaction before the container
     * is checked, and runServices is called before the caller reads the labels and spinners.
     */
    private void openFilters() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.filter_menu);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FilterFragment);
        TestHost.runServices();
    }

    /**
     * A type button counts as selected when its background is the tw__blue_default color; the text
     * color must agree, white on blue and black otherwise, or the assert fails. The background
     * must be a ColorDrawable, or the cast throws.
     */
    private boolean isSelected(Button button) {
        int blue = activity.getResources().getColor(R.color.tw__blue_default);
        int background = ((ColorDrawable) button.getBackground()).getColor();
        assertEquals(background == blue ? Color.WHITE : Color.BLACK, button.getCurrentTextColor());
        return background == blue;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last request for the path among those the server got since the previous call. */
    private HttpUrl lastRequest(String path) throws Exception {
        HttpUrl found = null;
        RecordedRequest request;
        // takeRequest waits up to 200 ms and returns null once no request arrives, so the loop
        // drains the whole queue and each call ends with one 200 ms wait; requests for other paths
        // are discarded as well.
        while ((request = host.server.takeRequest(200, TimeUnit.MILLISECONDS)) != null) {
            // Paths are matched under the /prod/ prefix; when no request for the path came in,
            // null is returned.
            if (request.getRequestUrl().encodedPath().equals("/prod/" + path)) {
                found = request.getRequestUrl();
            }
        }
        return found;
    }
}
