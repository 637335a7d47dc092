/*
 * Builds StoreApiService intents and runs each one synchronously through ApiIntentService, then
 * inspects the sucursales request that TestHost recorded. Without type and chain arguments, the
 * request takes its filters from Preferences. When the intent carries them, only the given values
 * count, even a null one over a saved filter. Each filter value is sent as a JSON array holding
 * one quoted string.
 */
package com.brinoza.preciosclaros.business.service.store;

import android.app.Application;
import android.content.Intent;

import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.common.service.ApiIntentService;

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

/** The nearby-stores request under each filter: saved ones, or the filter screen's own. */
@RunWith(RobolectricTestRunner.class)
public class StoreApiServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // An empty store list reply, so every request in the test completes.
        host.replies.put("sucursales", "{\"sucursales\":[]}");
        prefs = Preferences.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    private HttpUrl send(Intent intent) throws InterruptedException {
        // handleIntent runs the service's work on the test thread, so the request is already
        // recorded when takeRequest is called.
        Robolectric.buildIntentService(ApiIntentService.class, intent).create().handleIntent();
        return host.takeRequest("sucursales").getRequestUrl();
    }

    @Test
    public void requestParametersUnderEachFilter() throws Exception {
        HttpUrl none = send(StoreApiService.newIntent(app, -31.42, -64.18));
        assertEquals("-31.42", none.queryParameter("lat"));
        assertEquals("-64.18", none.queryParameter("lng"));
        // Without filters, only the position and the limit are sent; neither filter parameter
        // appears.
        assertEquals("15", none.queryParameter("limit"));
        assertNull(none.queryParameter("sucursal_tipo"));
        assertNull(none.queryParameter("comercio_bandera_nombre"));

        // The saved type stays set for the rest of the test, which makes the later null-type
        // intent meaningful.
        prefs.setFilter(Preferences.SUCURSAL_TIPO_FILTER, "Supermercado");
        HttpUrl savedType = send(StoreApiService.newIntent(app, -31.42, -64.18));
        assertEquals("[\"Supermercado\"]", savedType.queryParameter("sucursal_tipo"));
        assertNull(savedType.queryParameter("comercio_bandera_nombre"));

        // The filter screen's values replace the saved ones, a null one included.
        HttpUrl chain = send(StoreApiService.newIntent(app, -31.42, -64.18, null, "Serrana Súper"));
        // Supermercado is still saved, yet the null type given in the intent leaves the parameter
        // out entirely.
        assertNull(chain.queryParameter("sucursal_tipo"));
        // The accented text comes back intact after queryParameter decodes it.
        assertEquals("[\"Serrana Súper\"]", chain.queryParameter("comercio_bandera_nombre"));

        HttpUrl both = send(StoreApiService.newIntent(app, -31.42, -64.18, "Hipermercado", "Maxi"));
        assertEquals("[\"Hipermercado\"]", both.queryParameter("sucursal_tipo"));
        assertEquals("[\"Maxi\"]", both.queryParameter("comercio_bandera_nombre"));
    }
}
