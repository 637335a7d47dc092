/*
 * Runs ProductsApiService as a started service against TestHost and reads back the query string
 * that the productos endpoint received. setUp clears any saved store filter and saves two near
 * stores, so each search starts from the unfiltered case. Because Preferences is a shared
 * instance, the order of steps inside the test matters. With no store filter, the request lists
 * the near store ids and sorts by availability. Once the filter is set, the request sends only
 * that store id and sorts by description.
 */
package com.brinoza.preciosclaros.business.service.product;

import android.content.Context;

import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Store;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The product search request under each store filter, as the server receives it. */
@RunWith(RobolectricTestRunner.class)
public class ProductsApiServiceTest {

    private TestHost host;
    private Context context;
    private Preferences preferences;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // A canned empty product list, so the service gets a valid reply and the request
        // completes.
        host.replies.put("productos", "{\"productos\":[]}");
        context = RuntimeEnvironment.getApplication();
        preferences = Preferences.getInstance(context);
        // Preferences comes from getInstance and outlives a single test, so a filter left by
        // another test would change the request; removing it restores the near-stores case.
        preferences.removeFilter(Preferences.SUCURSAL_FILTER);
        // The nearby stores as MainActivity saves them from the stores reply.
        preferences.saveNearPositionStores(Store.json2stores(new JSONArray("["
                + "{\"id\":\"1-1-101\",\"direccion\":\"A\",\"localidad\":\"C\",\"provincia\":\"C\"},"
                + "{\"id\":\"2-1-104\",\"direccion\":\"B\",\"localidad\":\"C\",\"provincia\":\"C\"}]")));
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    /**
     * Starts the service, runs the queued services so the request is actually sent, then takes the
     * recorded productos request.
     */
    private HttpUrl search(String text) throws Exception {
        context.startService(ProductsApiService.newIntent(context, text));
        TestHost.runServices();
        return host.takeRequest("productos").getRequestUrl();
    }

    @Test
    public void searchesNearStoresOrTheFilteredStore() throws Exception {
        HttpUrl url = search("leche entera");
        assertEquals("leche entera", url.queryParameter("string"));
        // The two saved composite ids, joined with a comma in the order they were saved.
        assertEquals("1-1-101,2-1-104", url.queryParameter("array_sucursales"));
        assertNull(url.queryParameter("id_sucursal"));
        assertEquals("-cant_sucursales_disponible", url.queryParameter("sort"));
        // The first page: 30 items from offset 0.
        assertEquals("30", url.queryParameter("limit"));
        assertEquals("0", url.queryParameter("offset"));

        // A store chosen in the filters replaces the near stores and sorts by description.
        preferences.setFilter(Preferences.SUCURSAL_FILTER, "2-1-104");
        url = search("leche");
        assertEquals("2-1-104", url.queryParameter("id_sucursal"));
        assertNull(url.queryParameter("array_sucursales"));
        assertEquals("+descripcion", url.queryParameter("sort"));
    }
}
