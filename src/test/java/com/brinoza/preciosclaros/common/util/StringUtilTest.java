package com.brinoza.preciosclaros.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The conversions the parsers and Preferences rely on (prices, totals, joined store ids). */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void numbersFromJsonValuesFallBackToZero() {
        // Store and Promotion read prices that come as numbers, as text, or as "" (no promotion).
        assertEquals(12.5, StringUtil.null2Double("12.5"), 0);
        assertEquals(3.0, StringUtil.null2Double(3), 0);
        assertEquals(0.0, StringUtil.null2Double(""), 0);
        assertEquals(0.0, StringUtil.null2Double(null), 0);

        // Store totals: whole numbers only; decimals, text and int overflow give 0.
        assertEquals(Integer.valueOf(7), StringUtil.null2Integer("7"));
        assertEquals(Integer.valueOf(4), StringUtil.null2Integer(4));
        assertEquals(Integer.valueOf(0), StringUtil.null2Integer("1.5"));
        assertEquals(Integer.valueOf(0), StringUtil.null2Integer("3000000000"));
        assertEquals(Integer.valueOf(0), StringUtil.null2Integer(null));

        assertEquals("12.50", StringUtil.formatNumber(12.5));
        assertEquals("$1234.57", StringUtil.formatPriceNumber(1234.567));

        assertEquals("", StringUtil.null2String(null));
        assertEquals("10-3-45", StringUtil.null2String("10-3-45"));
    }

    @Test
    public void listsJoinWithCommas() {
        // The near store ids sent as array_sucursales and the product ids of the comparison.
        assertEquals("1-1-101,2-1-104", StringUtil.list2String(Arrays.asList("1-1-101", "2-1-104")));
        assertEquals("", StringUtil.list2String(Collections.emptyList()));
        assertNull(StringUtil.list2String(null));
    }
}
