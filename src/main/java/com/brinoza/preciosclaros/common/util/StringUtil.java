/*
 * Null- and error-tolerant conversion and formatting helpers. The null2 methods convert any object
 * through its string form and fall back to zero, and formatNumber builds on null2Double so null
 * prints as zero.
 */
package com.brinoza.preciosclaros.common.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.List;

public class StringUtil {

    public static final String DELIMITER = ",";
    public static final String NUMBER_DAFAULT_FORMAT = "#0.00";
    public static final String PRICE_NUMBER_DAFAULT_FORMAT = "$#0.00";

    /**
     * Null becomes the empty string; any other value goes through String.valueOf, so a Long 5
     * becomes "5".
     */
    public static String null2String(Object value) {

        return value == null ? "" : String.valueOf(value);

    }



    /**
     * A parse failure also gives 0: "12.5" and "abc" both return 0, while "42" returns 42.
     */
    public static Long null2Long(Object value) {

        Long result;

        try {

            result = value == null ? 0 : Long.parseLong(null2String(value));

        } catch (NumberFormatException e) {
            result = 0L;
        }

        return result;
    }

    /**
     * Falls back to 0 on null or text that does not parse; "3.5" gives 3.5.
     */
    public static Double null2Double(Object value) {

        Double result;

        try {

            result = value == null ? 0d : Double.parseDouble(null2String(value));

        } catch (NumberFormatException e) {
            result = 0d;
        }

        return result;

    }

    /**
     * Values beyond the int range, such as "3000000000", fail to parse and also give 0.
     */
    public static Integer null2Integer(Object value) {

        Integer result;

        try {

            result = value == null ? 0 : Integer.parseInt(null2String(value));

        } catch (NumberFormatException e) {
            result = 0;
        }

        return result;
    }

    public static String list2String(List list) {
        return list2String(list, DELIMITER);
    }

    /**
     * A null list gives null, not an empty string, and an empty list gives "". Elements are joined
     * by their string form, so [1, 2] gives "1,2".
     */
    public static String list2String(List list, String delimiter) {
        return list != null ? TextUtils.join(delimiter, list) : null;
    }

    /**
     * With pattern "#0.00", the value 3.456 gives "3.46" and null gives "0.00". The decimal
     * separator follows the device's default locale.
     */
    public static String formatNumber(Double value, String pattern) {

        Double number = null2Double(value);

        DecimalFormat formatter = new DecimalFormat(pattern);
        
        return formatter.format(number);
    }

    public static String formatNumber(Double value) {
        return formatNumber(value, NUMBER_DAFAULT_FORMAT);
    }

    /**
     * The "$" in the pattern is a literal prefix, so 3.456 gives "$3.46".
     */
    public static String formatPriceNumber(Double value) {
        return formatNumber(value, PRICE_NUMBER_DAFAULT_FORMAT);

    }


}
