/*
 * Checks how Store.json2Store maps two key spellings onto the same getters, and that a Parcel
 * round trip keeps the fields the comparison relies on. Each test builds its JSONObject inline,
 * with PLACE spliced in for the address fields, and then asserts getter by getter. The snake_case
 * replies carry no id, so one test pins down the composite id that the parser builds from the
 * commerce, flag and store ids. Prices and distance come as bare numbers in some replies and as
 * quoted text in others, and both forms must come out as doubles.
 */
package com.brinoza.preciosclaros.business.model;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Store.json2Store reads the store replies' camelCase keys and the suggestion replies' snake_case keys;
 * a parcel keeps what they read.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Address, locality and province shared by the fixtures; it is a bare key list without braces,
     * so it must sit between commas inside an object.
     */
    private static final String PLACE = "\"direccion\":\"Av. Colón 350\",\"localidad\":\"Córdoba\",\"provincia\":\"Córdoba\"";

    @Test
    public void camelCaseKeysKeepTheirId() throws Exception {
        Store store = Store.json2Store(new JSONObject("{\"id\":\"1-1-101\",\"sucursalId\":\"101\","
                + "\"sucursalNombre\":\"Centro\",\"sucursalTipo\":\"Supermercado\",\"comercioId\":1,"
                + "\"comercioRazonSocial\":\"Cadena S.A.\",\"banderaId\":2,\"banderaDescripcion\":\"Serrana\","
                + PLACE + ",\"lat\":\"-31.41\",\"lng\":\"-64.18\",\"distanciaNumero\":0.52}"));
        // A composite of comercioId 1, banderaId 2 and sucursalId 101 would be 1-2-101, so this
        // shows the explicit id is kept rather than rebuilt.
        assertEquals("1-1-101", store.getId());
        assertEquals("101", store.getStoreId());
        assertEquals("Centro", store.getStoreName());
        assertEquals("Supermercado", store.getStoreType());
        assertEquals(1, store.getCommerceId());
        assertEquals("Cadena S.A.", store.getCommerceName());
        assertEquals(2, store.getFlagId());
        assertEquals("Serrana", store.getFlagDescription());
        assertEquals("Av. Colón 350", store.getAddress());
        // Coordinates come back as the same text the reply quoted, not as numbers.
        assertEquals("-64.18", store.getLongitude());
        // distanciaNumero is a bare JSON number here, unlike the quoted distancia of the
        // snake_case reply.
        assertEquals(0.52, store.getDistance(), 0);
    }

    @Test
    public void snakeCaseKeysWithoutIdBuildCompositeId() throws Exception {
        Store store = Store.json2Store(new JSONObject("{\"sucursal_id\":\"45\",\"sucursal_nombre\":\"Norte\","
                + "\"sucursal_tipo\":\"Hipermercado\",\"comercio_id\":10,\"comercio_razon_social\":\"Maxi S.A.\","
                + "\"bandera_id\":3,\"bandera_descripcion\":\"Maxi\",\"distancia\":\"1.5\",\"precio_min\":\"9.5\","
                + "\"precio_max\":12," + PLACE + "}"));
        // With no id key, the id is comercio_id, bandera_id and sucursal_id joined by hyphens: 10,
        // 3 and 45 give 10-3-45.
        assertEquals("10-3-45", store.getId());
        assertEquals("Norte", store.getStoreName());
        assertEquals("Hipermercado", store.getStoreType());
        assertEquals("Maxi S.A.", store.getCommerceName());
        assertEquals("Maxi", store.getFlagDescription());
        // distancia and precio_min arrive as quoted text and precio_max as a bare number; all
        // three must end up as the same doubles.
        assertEquals(1.5, store.getDistance(), 0);
        assertEquals(9.5, store.getMinimumPrice(), 0);
        assertEquals(12.0, store.getMaximumPrice(), 0);
    }

    @Test
    public void parcelKeepsCompareFields() throws Exception {
        Store store = Store.json2Store(new JSONObject("{\"sucursal_id\":\"45\",\"comercio_id\":10,\"bandera_id\":3,"
                + "\"precio_min\":\"9.5\",\"precio_max\":12,\"actualizadoHoy\":true,\"sumaPrecioListaTotal\":99.5,"
                + "\"variedades\":4," + PLACE + "}"));
        // The position must be rewound to 0 after writing, or the creator would start reading at
        // the end of the written data.
        Parcel parcel = Parcel.obtain();
        store.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Store copy = Store.CREATOR.createFromParcel(parcel);
        assertEquals("10-3-45", copy.getId());
        // Boolean and Long are boxed, so the expected values are boxed too: Boolean.TRUE and
        // Long.valueOf(4).
        assertEquals(Boolean.TRUE, copy.getUpdatedToday());
        assertEquals(99.5, copy.getListTotal(), 0);
        assertEquals(Long.valueOf(4), copy.getKinds());
        assertEquals(9.5, copy.getMinimumPrice(), 0);
        assertEquals(12.0, copy.getMaximumPrice(), 0);
    }
}
