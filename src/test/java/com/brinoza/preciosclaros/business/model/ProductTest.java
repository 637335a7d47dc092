package com.brinoza.preciosclaros.business.model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Product.json2Product as the search, barcode and comparison replies use it. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Test
    public void productWithNameReadsPricesAndPromotions() throws Exception {
        Product product = Product.json2Product(new JSONObject("{\"id\":\"779\",\"nombre\":\"Leche\","
                + "\"presentacion\":\"1.0 lt\",\"marca\":\"Campo\",\"precioMin\":10.5,\"precioMax\":\"12\","
                + "\"cantSucursalesDisponible\":3,\"precioLista\":11,"
                + "\"promo1\":{\"descripcion\":\"2x1\",\"precio\":\"8.25\"},"
                + "\"promo2\":{\"descripcion\":\"\",\"precio\":\"\"}}"));

        assertTrue(product.isAvailable());
        assertEquals("Leche", product.getName());
        assertEquals("1.0 lt", product.getPresentation());
        assertEquals("Campo", product.getBrand());
        assertEquals(10.5, product.getMinimumPrice(), 0);
        assertEquals(12, product.getMaximumPrice(), 0);
        assertEquals(3, product.getStoreNumberAvailable());
        assertEquals(11, product.getPrice(), 0);
        assertTrue(product.getUrl().endsWith("779.jpg"));
        assertEquals("2x1", product.getPromotion1().getDescription());
        assertEquals(8.25, product.getPromotion1().getPrice(), 0);
        // The empty form the server sends when a store has no second promotion.
        assertEquals("", product.getPromotion2().getDescription());
        assertEquals(0, product.getPromotion2().getPrice(), 0);

        // Without promotions they stay null; without prices they stay 0.
        Product plain = Product.json2Product(new JSONObject(
                "{\"id\":\"1\",\"nombre\":\"Arroz\",\"presentacion\":\"1 kg\",\"marca\":\"M\"}"));
        assertNull(plain.getPromotion1());
        assertEquals(0, plain.getMinimumPrice(), 0);
    }

    @Test
    public void productWithoutNameIsUnavailableAndKeepsSuggestions() throws Exception {
        // A comparison row for a product the store lacks: only the id and similar products.
        Product missing = Product.json2Product(new JSONObject("{\"id\":\"779\",\"sugeridos\":["
                + "{\"id\":\"780\",\"nombre\":\"Leche Descremada\",\"presentacion\":\"1 lt\",\"marca\":\"C\","
                + "\"precioLista\":9},{\"id\":\"781\",\"nombre\":\"Sin marca\"}]}"));

        assertFalse(missing.isAvailable());
        assertNull(missing.getName());
        assertNull(missing.getUrl());
        List<Product> suggested = missing.getSuggested();
        // The second suggestion lacks the required presentacion and marca, so it is dropped.
        assertEquals(1, suggested.size());
        assertEquals("780", suggested.get(0).getId());
        assertEquals(9, suggested.get(0).getPrice(), 0);
        assertTrue(suggested.get(0).isAvailable());

        // A list keeps only the entries that parse (an entry without id is dropped).
        assertEquals(1, Product.json2products(new JSONArray("[{\"nombre\":\"x\"},{\"id\":\"2\"}]")).size());
    }
}
