/*
 * Builds image URLs on the asset host through URLUtil.assetPath; a store with flag id 7 maps to
 * ".../sucursales/7".
 */
package com.brinoza.preciosclaros.common.util;

import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.model.Store;

public class AssetURLUtil {

    public static String storeAsset(Store store) {
        return URLUtil.assetPath("/sucursales") + "/" + store.getFlagId();
    }

    public static String productAsset(Product product) {
        return URLUtil.assetPath("/productos") + "/";
    }
}
