/*
 * Runs ProductsActivity against canned replies that TestHost holds under request names:
 * suggestions for typed text, a search returning one product, adding and removing it from the user
 * list, and the compare and scan buttons. setUp registers the replies, writes a position and two
 * nearby stores into Preferences and binds the autocomplete service before the activity is built.
 * tearDown shuts the host down. Each step is checked against the request TestHost captured, the
 * screen, or the user-list table read through the ContentResolver.
 */
package com.brinoza.preciosclaros.ui.products;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: product search with suggestions, results, add/remove, cart count, compare and scan. */
@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {

    /**
     * A new host for each test, holding canned replies and the requests it received; shut down in
     * tearDown.
     */
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // A single suggestion, so the filter's adapter is expected to hold exactly one item.
        host.replies.put("suggest_minoristas", "{\"suggest\":{\"suggestions\":[{\"suggestion\":\"Leche Entera\"}]}}");
        // One product with precioMin 10, precioMax 12.5 and cantSucursalesDisponible 2; the row
        // below shows these as "$ 10.00 - $ 12.50" and "En 2 comercios".
        host.replies.put("productos", "{\"productos\":[{\"id\":\"779\",\"nombre\":\"Leche Entera\","
                + "\"presentacion\":\"1 lt\",\"marca\":\"Campo\",\"precioMin\":10,\"precioMax\":12.5,"
                + "\"cantSucursalesDisponible\":2}]}");
        // What MainActivity leaves: the position and the stores near it.
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // Removes the SUCURSAL_FILTER entry so the search starts without that filter in
        // Preferences.
        preferences.removeFilter(Preferences.SUCURSAL_FILTER);
        // Stores a position and two stores near it, the state the in-code comment above attributes
        // to MainActivity.
        preferences.savePosition(new LatLng(-31.42, -64.18));
        preferences.saveNearPositionStores(Store.json2stores(new JSONArray("["
                + "{\"id\":\"1-1-101\",\"direccion\":\"A\",\"localidad\":\"C\",\"provincia\":\"C\"},"
                + "{\"id\":\"2-1-104\",\"direccion\":\"B\",\"localidad\":\"C\",\"provincia\":\"C\"}]")));
        // Bound before the activity is built, since typing in the filter is what sends text to
        // AutocompleteService.
        TestHost.bindAutocompleteService();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passing or failing, so the host from setUp is always shut down.
        host.shutdown();
    }

    @Test
    public void searchAddCompareRemoveAndScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        final AutoCompleteTextView filter = activity.findViewById(R.id.product_filter);

        // Typing asks AutocompleteService for suggestions.
        filter.setText("lec");
        // Suggestions arrive later than setText, so the test waits for the adapter to fill; the
        // captured request then shows the typed "lec" was sent as query parameter q.
        assertTrue(TestHost.await(() -> filter.getAdapter().getCount() == 1));
        assertEquals("Leche Entera", filter.getAdapter().getItem(0));
        assertEquals("lec", host.takeRequest("suggest_minoristas").getRequestUrl().queryParameter("q"));

        // The search action shows the results with price range and store count.
        filter.setText("leche");
        // Simulates the keyboard's search key; TestHost.runServices is called between this action
        // and the wait on the list.
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.runServices();
        final RecyclerView list = activity.findViewById(R.id.product_list);
        assertTrue(TestHost.await(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("Leche Entera", text(row, R.id.product_name));
        // Both prices are printed with two decimals after "$ ", so 12.5 becomes "12.50".
        assertEquals("$ 10.00 - $ 12.50", text(row, R.id.product_price_range));
        assertEquals("En 2 comercios", text(row, R.id.product_stores_count));

        // Add: the product goes into the user list; the badge and the footer count show 1.
        row.findViewById(R.id.action_button).performClick();
        // The click writes the user list at once, so the size is checked without waiting; the
        // badge text is awaited because it updates later.
        assertEquals(1, userListSize());
        final TextView badge = activity.findViewById(R.id.hotlist_hot);
        assertTrue(TestHost.await(() -> "1".equals(badge.getText().toString())));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
        // product_count is looked up from the window's decor view rather than from the activity's
        // content view.
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.product_count));

        // With one product in the list, compare starts ProductCompareActivity.
        activity.findViewById(R.id.compare).performClick();
        assertEquals(ProductCompareActivity.class.getName(), nextActivity(app));

        // Remove: the same button takes it out again.
        row.findViewById(R.id.action_button).performClick();
        // The same row button toggles: a second click removes the product, leaving the table empty
        // and hiding both the badge and the footer.
        assertEquals(0, userListSize());
        assertTrue(TestHost.await(() -> badge.getVisibility() == View.GONE));
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());

        // The scan button starts BReaderActivity.
        activity.findViewById(R.id.scan).performClick();
        assertEquals(BReaderActivity.class.getName(), nextActivity(app));
    }

    /**
     * Throws ClassCastException if the view found is not a TextView, and NullPointerException if
     * no view has that id under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the most recent started intent and returns its class name; throws
     * NullPointerException if nothing was started.
     */
    private static String nextActivity(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    /**
     * Counts the products that UserListTable.parseAllCursor builds from every row of the user-list
     * table.
     */
    private static int userListSize() {
        return UserListTable.parseAllCursor(RuntimeEnvironment.getApplication().getContentResolver()
                .query(UserListTable.buildUri(), null, null, null, null)).size();
    }
}
