/*
 * One Robolectric test: the application's onCreate loads categories from TestHost into the
 * CacheManager's category cache. After waiting for category "02", the test parses grouped
 * categories and keeps only entries whose id is cached. It then checks that a later sync sends the
 * server another request.
 */
package com.brinoza.preciosclaros.business.cache;

import com.brinoza.preciosclaros.AnalyticsApplication;
import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.business.model.GroupedCategory;
import com.brinoza.preciosclaros.common.exception.BaseException;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: the categories loaded at app start let search replies' grouped categories be parsed. */
@RunWith(RobolectricTestRunner.class)
public class CategoryCacheTest {

    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // Replaces the empty "categorias" reply TestHost puts by default with a single category,
        // "02".
        host.replies.put("categorias", "{\"categorias\":[{\"id\":\"02\",\"nombre\":\"Lácteos\",\"nivel\":1,"
                + "\"productos\":4,\"padres\":[]}]}");
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    @Test
    public void appStartLoadsCategoriesUsedByGroupedCategories() throws Exception {
        ((AnalyticsApplication) RuntimeEnvironment.getApplication()).onCreate();
        final CategoryCache cache = CacheManager.getInstance().getCategory();
        // The load finishes off the main thread, so await polls for up to 5 s.
        assertTrue(TestHost.await(() -> cache.findById("02") != null));
        assertTrue(cache.isLoaded());
        assertEquals("Lácteos", cache.findById("02").getName());

        // Two entries but only "02" is cached, so the unknown "99" is left out and one remains.
        List<GroupedCategory> grouped = GroupedCategory.json2GroupedCategories(new JSONArray(
                "[{\"id\":\"02\",\"precioMin\":\"10\",\"precioMax\":\"20\",\"cantSucursalesDisponible\":3},"
                + "{\"id\":\"99\",\"precioMin\":\"1\",\"precioMax\":\"2\",\"cantSucursalesDisponible\":1}]"));
        assertEquals(1, grouped.size());

        // Parsing reached the manager without a context; a later sync still has the app's and asks
        // the server again.
        final int requests = host.server.getRequestCount();
        // Empty callbacks: the test watches only the server's request count.
        CacheManager.getInstance().sync(new CacheSyncingCallback() {
            @Override
            public void success(List data) {
            }

            @Override
            public void failure(BaseException exception) {
            }
        });
        assertTrue(TestHost.await(() -> host.server.getRequestCount() > requests));
    }
}
