/*
 * Runs ProductCompareActivity on a user list of two products inserted through UserListTable, with
 * six near stores and a stubbed comparison reply, and reads results off the rows of the compare
 * RecyclerView. Store rows are found by their displayed total, and tapping one expands its product
 * rows beneath it, which is how the tests reach a promotion radio or a similar-product link. The
 * tall h2000dp screen keeps the rows laid out as children, so the helpers can scan the list with
 * getChildAt. setUp waits until four store totals show before either test runs.
 */
package com.brinoza.preciosclaros.ui.products;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.ui.map.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the list's prices in up to four nearby stores, promotion price, sort, similar product, map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProductCompareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<ProductCompareActivity> controller;
    private ProductCompareActivity activity;
    /**
     * Store rows carry store_price and product rows carry product_name; the helpers tell them
     * apart by which view is present.
     */
    private RecyclerView list;

    /**
     * sold and suggested become totalProductos and totalSugeridos; distancia is 1.5 for every
     * store.
     */
    private static String store(String id, String name, int sold, int suggested, String products) {
        return "{\"id\":\"" + id + "\",\"banderaDescripcion\":\"" + name + "\",\"direccion\":\"Calle " + id
                + "\",\"localidad\":\"Córdoba\",\"provincia\":\"AR-X\",\"lat\":\"-31.41\",\"lng\":\"-64.18\","
                + "\"distancia\":1.5,\"totalProductos\":" + sold + ",\"totalSugeridos\":" + suggested
                + ",\"productos\":[" + products + "]}";
    }

    private static String product(String id, String name, double price, String extra) {
        return "{\"id\":\"" + id + "\",\"nombre\":\"" + name + "\",\"presentacion\":\"1 u\",\"marca\":\"M\","
                + "\"precioLista\":" + price + extra + "}";
    }

    /** A store selling both listed products at these prices. */
    private static String both(String id, String name, double leche, double yerba) {
        // Both products sold, none suggested.
        return store(id, name, 2, 0, product("1", "Leche", leche, "") + "," + product("2", "Yerba", yerba, ""));
    }

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // A first promotion at 80 for Leche in store Uno.
        String promo = ",\"promo1\":{\"descripcion\":\"2x1\",\"precio\":80}";
        // Totals from this reply: Dos 90 (Leche only, with a 40 suggestion for Yerba), Uno 150,
        // Tres 180, Cuatro 200, Cinco 300; Seis sells and suggests nothing.
        host.replies.put("comparativa", "{\"sucursales\":["
                + store("S1", "Uno", 2, 0, product("1", "Leche", 100, promo) + "," + product("2", "Yerba", 50, ""))
                + "," + store("S2", "Dos", 1, 1, product("1", "Leche", 90, "") + ",{\"id\":\"2\",\"sugeridos\":["
                        + product("9", "Yerba suave", 40, "") + "]}")
                + "," + both("S3", "Tres", 120, 60) + "," + both("S4", "Cuatro", 130, 70) + ","
                + both("S5", "Cinco", 200, 100) + "," + store("S6", "Seis", 0, 0, "") + "]}");
        // The two products of the user list, inserted through the content resolver; their ids give
        // array_productos "1,2".
        for (String[] saved : new String[][]{{"1", "Leche"}, {"2", "Yerba"}}) {
            Product product = new Product();
            product.setId(saved[0]);
            product.setName(saved[1]);
            product.setUrl("http://img/" + saved[0] + ".jpg");
            product.setStoreNumberAvailable(5);
            app.getContentResolver().insert(UserListTable.buildUri(), UserListTable.toContentValues(product));
        }
        // Six near stores, with only id and flag description set; their ids give array_sucursales.
        List<Store> nearby = new ArrayList<>();
        for (String id : new String[]{"S1", "S2", "S3", "S4", "S5", "S6"}) {
            Store store = new Store();
            store.setId(id);
            store.setFlagDescription(id);
            nearby.add(store);
        }
        Preferences.getInstance(app).saveNearPositionStores(nearby);

        // Controller kept so tearDown can take the activity through destroy.
        controller = Robolectric.buildActivity(ProductCompareActivity.class).setup();
        activity = controller.get();
        TestHost.runServices();
        list = (RecyclerView) activity.findViewById(R.id.compare_list);
        // Four is the number of stores the screen shows.
        assertTrue(TestHost.await(() -> storeTotals().size() == 4));
    }

    @After
    public void tearDown() throws Exception {
        // Its receiver is registered in the process-wide LocalBroadcastManager until destroyed.
        controller.pause().stop().destroy();
        host.shutdown();
    }

    /**
     * Builds a total as displayed, e.g. price(90) passes "90.00" to the price string resource.
     */
    private String price(double value) {
        return app.getString(R.string.price, String.format("%.2f", value));
    }

    /**
     * Totals in row order, skipping rows without store_price, the product rows of an expanded
     * store.
     */
    private List<String> storeTotals() {
        List<String> totals = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView total = (TextView) list.getChildAt(i).findViewById(R.id.store_price);
            if (total != null) {
                totals.add(total.getText().toString());
            }
        }
        return totals;
    }

    /** Taps the store row with this total and returns the rows below it (its products once expanded). */
    private View expandedProductRow(String total, String productName) {
        // Only rows after the tapped store row are searched; if no matching product row is found
        // the scan goes on, and it ends in an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView storeTotal = (TextView) list.getChildAt(i).findViewById(R.id.store_price);
            if (storeTotal != null && storeTotal.getText().toString().equals(total)) {
                list.getChildAt(i).performClick();
                // Idled so the expanded product rows are laid out before they are read.
                shadowOf(Looper.getMainLooper()).idle();
                for (int j = i + 1; j < list.getChildCount(); j++) {
                    TextView name = (TextView) list.getChildAt(j).findViewById(R.id.product_name);
                    if (name != null && name.getText().toString().equals(productName)) {
                        return list.getChildAt(j);
                    }
                }
            }
        }
        throw new AssertionError("no row " + productName + " under " + total);
    }

    @Test
    public void comparesListInFourStoresWithPromotionSortAndMap() throws Exception {
        HttpUrl url = host.takeRequest("comparativa").getRequestUrl();
        // Saved near store ids in order, Seis included even though it is later left out.
        assertEquals("S1,S2,S3,S4,S5,S6", url.queryParameter("array_sucursales"));
        assertEquals("1,2", url.queryParameter("array_productos"));
        // Cheapest first; the empty store and the fifth are left out.
        assertEquals(Arrays.asList(price(90), price(150), price(180), price(200)), storeTotals());

        // The first promotion's price in store "Uno" changes its total.
        View leche = expandedProductRow(price(150), "Leche");
        // Uno's Leche now counts at its promotion price: 80 + 50 = 130; the totals keep their
        // order.
        leche.findViewById(R.id.first_promotion_radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(price(90), price(130), price(180), price(200)), storeTotals());

        ((Spinner) activity.findViewById(R.id.sort_spinner)).setSelection(1);
        // Position 1 orders by highest total first.
        shadowOf(Looper.getMainLooper()).idle();
        // Sorting cuts the four again from all the stores: the fifth now comes in.
        assertEquals(Arrays.asList(price(300), price(200), price(180), price(130)), storeTotals());

        shadowOf(activity).clickMenuItem(R.id.map);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The list's product count passed as the text "2".
        assertEquals("2", map.getStringExtra("mTotProducts"));
        // Five stores: the six near ones without Seis, so more than the four shown.
        assertEquals(5, map.<Store>getParcelableArrayListExtra("mStores").size());
    }

    @Test
    public void similarProductReplacesUnavailableOne() throws Exception {
        // Dos lacks Yerba, so its expanded Yerba row shows the similar product link.
        View missing = expandedProductRow(price(90), "Yerba");
        View link = missing.findViewById(R.id.similar_product_text);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView similar = (RecyclerView) dialog.findViewById(R.id.similar_product_list);
        // The dialog's list holds the single suggestion Dos offers.
        assertTrue(TestHost.await(() -> similar.getChildCount() == 1));
        TextView offered = (TextView) similar.getChildAt(0).findViewById(R.id.product_name);
        assertEquals("Yerba suave", offered.getText().toString());
        // Choosing it closes the dialog and adds its 40 to Dos's total: 90 + 40 = 130.
        similar.getChildAt(0).findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(storeTotals().contains(price(130)));
        // Stays null, and the next assert throws, if no row is named Yerba suave.
        View replaced = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.product_name);
            if (name != null && name.getText().toString().equals("Yerba suave")) {
                replaced = list.getChildAt(i);
            }
        }
        // The replaced row is marked as a similar product and shown as available.
        assertEquals(View.VISIBLE, replaced.findViewById(R.id.similar_product_label).getVisibility());
        assertEquals(View.VISIBLE, replaced.findViewById(R.id.available_product_container).getVisibility());
    }
}
