/*
 * Unit tests of Preferences on a fresh singleton per test. They cover a position saved and read
 * back, filters set and removed one key at a time, and nearby stores whose ids keep the saved
 * order while the store list reads back sorted by flag. A further test checks that reads before
 * anything is saved return empty rather than null.
 */
package com.brinoza.preciosclaros.business.cache;

import com.brinoza.preciosclaros.business.model.Store;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stored state the jobs share: position, filters, nearby stores. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Preferences prefs;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a new instance for this test.
        ReflectionHelpers.setStaticField(Preferences.class, "mInstance", null);
        prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void positionSavedAndReadBack() {
        assertFalse(prefs.hasPosition());
        prefs.savePosition(new LatLng(-31.4227954, -64.1779887));
        assertTrue(prefs.hasPosition());
        // A delta of 0 demands an exact round trip of the stored doubles.
        assertEquals(-31.4227954, prefs.getPosition().latitude, 0);
        assertEquals(-64.1779887, prefs.getPosition().longitude, 0);
    }

    @Test
    public void filtersSetAndCleared() {
        prefs.setFilter(Preferences.SUCURSAL_TIPO_FILTER, "Supermercado");
        prefs.setFilter(Preferences.COMERCIO_BANDERA_NOMBRE_FILTER, "Serrana");
        assertEquals("Supermercado", prefs.getFilter(Preferences.SUCURSAL_TIPO_FILTER));
        // Removing one filter key must leave the other filter untouched.
        prefs.removeFilter(Preferences.SUCURSAL_TIPO_FILTER);
        assertNull(prefs.getFilter(Preferences.SUCURSAL_TIPO_FILTER));
        assertEquals("Serrana", prefs.getFilter(Preferences.COMERCIO_BANDERA_NOMBRE_FILTER));
    }

    @Test
    public void storesSavedAndReadBackSortedByFlag() {
        prefs.saveNearPositionStores(Arrays.asList(store("2-1-5", "Serrana"), store("1-1-7", "Alfa")));
        // Ids are joined with commas in the order saved, Serrana's store first.
        assertEquals("2-1-5,1-1-7", prefs.getNearPositionStoreIds());
        List<Store> stores = prefs.getNearPositionStores();
        // The list reads back sorted by flag, so Alfa's 1-1-7 comes first.
        assertEquals("Alfa", stores.get(0).getFlagDescription());
        assertEquals("1-1-7", stores.get(0).getId());
        assertEquals("Serrana", stores.get(1).getFlagDescription());
    }

    @Test
    public void nothingSavedYetReadsEmpty() {
        // The filter screen can open before the filter sets and the nearby stores arrive.
        assertTrue(prefs.getAllComercios().isEmpty());
        assertTrue(prefs.getFiltersValueSet(Preferences.TRADICIONAL_SET).isEmpty());
        assertTrue(prefs.getNearPositionStores().isEmpty());
    }

    /**
     * Sets only the id and flag, the two fields the assertions read.
     */
    private static Store store(String id, String flag) {
        Store store = new Store();
        store.setId(id);
        store.setFlagDescription(flag);
        return store;
    }
}
