/*
 * Opens ProductActivity for one product against a stubbed comparison reply and checks the request
 * it sends, the store rows it shows, how the sort spinner reorders them and the promotions popup.
 * setUp stubs three stores and saves a position with two near stores: the request's store ids come
 * from the saved near stores, while the reply decides which rows appear. The second test binds one
 * row holder twice through the adapter, checking that a row first bound to a store with a
 * promotion opens no popup once bound to a store without one.
 */
package com.brinoza.preciosclaros.ui.products;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.model.Store;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the stores that carry one product, sorted by price or distance, with the promotions popup. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    /**
     * The product opened in each test; its id is sent as array_productos and is the one each
     * stubbed store lists.
     */
    private static final String PRODUCT = "{\"id\":\"779\",\"nombre\":\"Leche\",\"presentacion\":\"1 lt\","
            + "\"marca\":\"C\",\"precioMin\":1000,\"precioMax\":1200,\"cantSucursalesDisponible\":2}";
    /**
     * A promotion with empty description and price; Serrana Súper has one real promotion and one
     * of these, and its row reads "1 promoción disponible".
     */
    private static final String NO_PROMO = "{\"descripcion\":\"\",\"precio\":\"\"}";

    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // Near and dearer with a promotion; far and cheaper; a store without the product.
        host.replies.put("comparativa", "{\"sucursales\":["
                + store("1-1-101", "Serrana Súper", "-31.4193", "{\"id\":\"779\",\"nombre\":\"Leche\","
                        + "\"presentacion\":\"1 lt\",\"marca\":\"C\",\"precioLista\":1200,"
                        + "\"promo1\":{\"descripcion\":\"2x1 en la segunda unidad\",\"precio\":900},\"promo2\":" + NO_PROMO + "}") + ","
                + store("2-1-104", "Del Plata", "-31.5000", "{\"id\":\"779\",\"nombre\":\"Leche\","
                        + "\"presentacion\":\"1 lt\",\"marca\":\"C\",\"precioLista\":1000,"
                        + "\"promo1\":" + NO_PROMO + ",\"promo2\":" + NO_PROMO + "}") + ","
                + store("3-1-106", "Sin Leche", "-31.4200", "{\"id\":\"779\",\"sugeridos\":[]}") + "]}");
        // The saved latitude is -31.42: Serrana Súper at -31.4193 is about 80 m away and Del Plata
        // at -31.5 about 9 km, at the same longitude, which fixes the distance order.
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.savePosition(new LatLng(-31.42, -64.18));
        // Only two near stores are saved, and these two ids make up array_sucursales.
        preferences.saveNearPositionStores(Store.json2stores(new JSONArray("["
                + "{\"id\":\"1-1-101\",\"direccion\":\"A\",\"localidad\":\"C\",\"provincia\":\"C\"},"
                + "{\"id\":\"2-1-104\",\"direccion\":\"B\",\"localidad\":\"C\",\"provincia\":\"C\"}]")));
    }

    /**
     * Every stubbed store shares the longitude -64.18, so only lat sets its distance.
     */
    private static String store(String id, String flag, String lat, String product) {
        return "{\"id\":\"" + id + "\",\"banderaDescripcion\":\"" + flag + "\",\"direccion\":\"Calle 1\","
                + "\"localidad\":\"Córdoba\",\"provincia\":\"Córdoba\",\"lat\":\"" + lat + "\",\"lng\":\"-64.18\","
                + "\"productos\":[" + product + "]}";
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    @Test
    public void storesWithTheProductSortedAndPromotionsPopup() throws Exception {
        Product product = Product.json2Product(new JSONObject(PRODUCT));
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class,
                ProductActivity.newIntent(RuntimeEnvironment.getApplication(), product)).setup().get();
        assertEquals("Leche", ((TextView) activity.findViewById(R.id.product_name)).getText().toString());
        TestHost.runServices();
        HttpUrl url = host.takeRequest("comparativa").getRequestUrl();
        assertEquals("779", url.queryParameter("array_productos"));
        // The saved near store ids joined with commas, in saved order.
        assertEquals("1-1-101,2-1-104", url.queryParameter("array_sucursales"));

        // Lowest price first; the store without the product is left out.
        final RecyclerView stores = activity.findViewById(R.id.product_stores);
        // Two rows: the third store's product entry holds only suggestions, so it gets no row.
        assertTrue(TestHost.await(() -> stores.getChildCount() == 2));
        assertEquals("Del Plata", text(stores.getChildAt(0), R.id.store_name));
        // Del Plata's list price 1000 is shown with two decimals and sorts ahead of Serrana
        // Súper's 1200.
        assertEquals("$ 1000.00", text(stores.getChildAt(0), R.id.store_price));
        assertEquals("Serrana Súper", text(stores.getChildAt(1), R.id.store_name));
        assertEquals("1 promoción disponible", text(stores.getChildAt(1), R.id.promo_available_product));

        // "Menor Distancia": the near store first.
        ((Spinner) activity.findViewById(R.id.sort_spinner)).setSelection(2);
        // Selection callbacks run on the main looper; after idling, the 80 m store leads the 9 km
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Serrana Súper", text(stores.getChildAt(0), R.id.store_name));
        assertEquals("Del Plata", text(stores.getChildAt(1), R.id.store_name));

        // The promotions popup shows the first promotion's description only.
        stores.getChildAt(0).findViewById(R.id.promo_available_product).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("2x1 en la segunda unidad", text(content, R.id.long_description_a));
        // The second promotion is empty, so its block is hidden.
        assertEquals(View.GONE, content.findViewById(R.id.title_container_b).getVisibility());
        content.findViewById(R.id.ok_btn).performClick();
        // The ok button dismisses the popup.
        assertTrue(!popup.isShowing());
    }

    @Test
    public void reusedRowOfAStoreWithoutPromotionsOpensNoPopup() throws Exception {
        Product product = Product.json2Product(new JSONObject(PRODUCT));
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class,
                ProductActivity.newIntent(RuntimeEnvironment.getApplication(), product)).setup().get();
        TestHost.runServices();
        final RecyclerView stores = activity.findViewById(R.id.product_stores);
        assertTrue(TestHost.await(() -> stores.getChildCount() == 2));

        // One row view bound to Serrana Súper (with a promotion), then reused for Del Plata (none).
        ProductDetailAdapter adapter = (ProductDetailAdapter) stores.getAdapter();
        // A fresh holder made through the adapter, so the test controls which stores are bound to
        // it and in what order.
        ProductDetailAdapter.ProductViewHolder holder = adapter.onCreateViewHolder(stores, 0);
        // In price order position 1 is Serrana Súper, with a promotion, and position 0 is Del
        // Plata, with none.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Del Plata", holder.name.getText().toString());
        holder.availablePromos.performClick();
        // No popup was created, so the click wired during the first binding did not carry over to
        // the second.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
