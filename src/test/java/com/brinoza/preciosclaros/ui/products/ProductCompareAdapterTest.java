/*
 * Tests ProductCompareAdapter directly, with no activity: getProductPrice adding each available
 * product at its chosen price, and the four order methods, each filling the shown list with four
 * stores from the full list. Stores come from JSON through Store.json2stores; the second test
 * saves a position first so that a store given distancia 0 gets its distance from lat and lng.
 */
package com.brinoza.preciosclaros.ui.products;

import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.model.Store;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The compare adapter's rules: store totals by chosen price, the four-store cut and the four orders. */
@RunWith(RobolectricTestRunner.class)
public class ProductCompareAdapterTest {

    /** A store whose one product costs price; distance 0 leaves it to be computed from lat/lng. */
    private static String store(String id, double price, double distance, int sold, int suggested) {
        // A price of 0 gives an empty productos array; with sold and suggested both 0 such a store
        // is dropped by the orders, as E is, while G stays because it has one suggestion.
        return "{\"id\":\"" + id + "\",\"direccion\":\"d\",\"localidad\":\"l\",\"provincia\":\"p\","
                + "\"lat\":\"-31.41\",\"lng\":\"-64.18\",\"distancia\":" + distance + ",\"totalProductos\":" + sold
                + ",\"totalSugeridos\":" + suggested + ",\"productos\":["
                + (price > 0 ? "{\"id\":\"1\",\"nombre\":\"n\",\"presentacion\":\"p\",\"marca\":\"m\","
                + "\"precioLista\":" + price + "}" : "") + "]}";
    }

    private static List<String> ids(List<Store> stores) {
        List<String> ids = new ArrayList<>();
        for (Store store : stores) {
            ids.add(store.getId());
        }
        return ids;
    }

    @Test
    public void storeTotalFollowsChosenPrice() throws Exception {
        // Product 1 lists 10 with promotions at 8.5, given as a string, and 7; product 2 lists 5;
        // product 3 has only suggestions.
        Store store = Store.json2stores(new JSONArray("[{\"id\":\"S\",\"direccion\":\"d\",\"localidad\":\"l\","
                + "\"provincia\":\"p\",\"productos\":[{\"id\":\"1\",\"nombre\":\"a\",\"presentacion\":\"p\","
                + "\"marca\":\"m\",\"precioLista\":10,\"promo1\":{\"descripcion\":\"2x1\",\"precio\":\"8.5\"},"
                + "\"promo2\":{\"descripcion\":\"3x2\",\"precio\":7}},{\"id\":\"2\",\"nombre\":\"b\","
                + "\"presentacion\":\"p\",\"marca\":\"m\",\"precioLista\":5},{\"id\":\"3\",\"sugeridos\":[]}]}]"))
                .get(0);
        // The shown list starts empty and the full list holds the one store; the last argument is
        // null.
        ProductCompareAdapter adapter = new ProductCompareAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<Store>(), new ArrayList<>(Arrays.asList(store)), null);
        List<Product> products = store.getProducts();
        // The unavailable product adds nothing, whatever price it has chosen.
        products.get(2).setActivePrice(1);
        // 10 + 5 = 15; product 3 adds nothing even with active price 1.
        assertEquals(15, adapter.getProductPrice(store), 0.001);
        products.get(0).setActivePrice(1);
        // Active price 1 takes the first promotion: 8.5 + 5 = 13.5.
        assertEquals(13.5, adapter.getProductPrice(store), 0.001);
        products.get(0).setActivePrice(2);
        // Active price 2 takes the second promotion: 7 + 5 = 12.
        assertEquals(12, adapter.getProductPrice(store), 0.001);
    }

    @Test
    public void ordersCutToFourStoresWithProductsOrSuggestions() throws Exception {
        // Saved position about 1.1 km south of the stores' coordinates.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).savePosition(new LatLng(-31.42, -64.18));
        // Price and distance in m: A 40/300, B 10/2000, C 30/100, D 20/5000, E none/50, F 50/700,
        // G none with distance 0, computed at about 1.1 km from the 0.01 degree latitude gap.
        ArrayList<Store> stores = Store.json2stores(new JSONArray("[" + store("A", 40, 300, 1, 0) + ","
                + store("B", 10, 2000, 1, 0) + "," + store("C", 30, 100, 1, 0) + "," + store("D", 20, 5000, 1, 0)
                + "," + store("E", 0, 50, 0, 0) + "," + store("F", 50, 700, 1, 0) + ","
                + store("G", 0, 0, 0, 1) + "]"));
        List<Store> shown = new ArrayList<>();
        ProductCompareAdapter adapter = new ProductCompareAdapter(RuntimeEnvironment.getApplication(), shown,
                stores, null);

        adapter.orderPriceAsc();
        // G totals 0 with no product, then B 10, D 20 and C 30; A and F are cut. getParentList
        // returns the same four.
        assertEquals(Arrays.asList("G", "B", "D", "C"), ids(shown));
        assertEquals(Arrays.asList("G", "B", "D", "C"), ids(adapter.getParentList()));
        // E is removed from the passed list itself, seven down to six.
        assertEquals("the store with neither products nor suggestions is dropped", 6, stores.size());

        adapter.orderPriceDesc();
        // F 50, A 40, C 30, D 20; B and G are cut.
        assertEquals(Arrays.asList("F", "A", "C", "D"), ids(shown));

        adapter.orderDistanceAsc();
        // C 100, A 300, F 700, G about 1100; B and D are cut.
        assertEquals(Arrays.asList("C", "A", "F", "G"), ids(shown));
        // The full list is sorted in place as well: C, A, F, G, B, D puts G at index 3, with its
        // computed distance.
        assertTrue(stores.get(3).getDistance() > 1000 && stores.get(3).getDistance() < 1200);

        adapter.orderDistanceDesc();
        // D 5000, B 2000, G about 1100, F 700.
        assertEquals(Arrays.asList("D", "B", "G", "F"), ids(shown));
    }
}
