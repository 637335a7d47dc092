/*
 * Builds a price comparison request, either for one product or for every product in the user's
 * saved list, across nearby stores, and returns the stores parsed from the reply. Each newIntent
 * overload puts this class's ID and an idProduct into the Bundle, where "0" means the whole user
 * list. isForCamera chooses which saved set of store ids is used. onCreateRequest reads the
 * arguments, the preferences and the user list table to build the GET URL. onParseResponse puts
 * the parsed stores under PRODUCT_COMPARE_RESPONSE_KEY.
 */
package com.brinoza.preciosclaros.business.service.product;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.common.service.ApiIntentService;
import com.brinoza.preciosclaros.common.service.ApiService;
import com.brinoza.preciosclaros.common.util.EnvironmentUtils;
import com.brinoza.preciosclaros.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCompareApiService extends ApiService {
    public static final String ID = "PRODUCT_COMPARE_API_SERVICE";
    public static final String PATH = "comparativa";

    public static final String RESPONSE_ACTION = "PRODUCT_COMPARE_API_RESPONSE";
    public static final String RESPONSE_ACTION_ = "PRODUCT_COMPARE_API_RESPONSE";

    public static final String PRODUCT_COMPARE_RESPONSE_KEY = "PRODUCT_COMPARE_KEY";
    public static final String PRODUCT_COMPARE_MAP_RESPONSE_KEY = "PRODUCT_COMPARE_MAP_KEY";

    /**
     * Without a product id, the request compares the whole user list.
     */
    public static Intent newIntent(Context context) {
        return ProductCompareApiService.newIntent(context, "0");
    }

    public static Intent newIntent(Context context, String idProduct) {
        Intent intent = new Intent(context, ApiIntentService.class);
        Bundle args = new Bundle();

        args.putString("EXTRA_API_SERVICE_ID", ID);
        args.putString("idProduct", idProduct);

        intent.putExtras(args);
        return intent;
    }

    /**
     * Always compares the whole user list; a positive isForCamera switches the store ids to the
     * camera set.
     */
    public static Intent newIntent(Context context, Integer isForCamera) {
        Intent intent = new Intent(context, ApiIntentService.class);
        Bundle args = new Bundle();

        args.putString("EXTRA_API_SERVICE_ID", ID);
        args.putString("idProduct", "0");
        args.putInt("isForCamera", isForCamera);

        intent.putExtras(args);
        return intent;
    }

    @Override
    public String getResponseAction() {
        return RESPONSE_ACTION;
    }

    @Override
    protected Request onCreateRequest(Context context, Bundle args) throws Exception {
        // Build URL
        Uri.Builder builder = Uri.parse(EnvironmentUtils.getBaseUrl()).buildUpon();

        builder.appendEncodedPath(PATH);

        List<String> productIds = new ArrayList<>();

        String storeIds;

        // The containsKey check keeps intents built without isForCamera on the regular store set,
        // and zero or negative values do the same.
        if (args.containsKey("isForCamera") && args.getInt("isForCamera") > 0) {
            storeIds = Preferences.getInstance(context).getNearPositionStoreIdsCamera();
        } else {
            storeIds = Preferences.getInstance(context).getNearPositionStoreIds();
        }

        // The "0" value loads every row of the user list through the content resolver and sends
        // all of their product ids, while any other value sends only that id; an empty list leaves
        // productIds empty.
        if (args.getString("idProduct").equals("0")) {
            ContentResolver resolver = context.getContentResolver();

            Cursor userProductListCursor = resolver.query(UserListTable.buildUri(), null, null, null, null);

            List<Product> products = UserListTable.parseAllCursor(userProductListCursor);
            for (Product product : products) {
                productIds.add(product.getId());
            }
        } else {
            productIds.add(args.getString("idProduct"));
        }

        builder.appendQueryParameter("array_sucursales", storeIds);
        // The store ids and the product id list both go as query parameters, with the id list
        // joined into one string by StringUtil.list2String.
        builder.appendQueryParameter("array_productos", StringUtil.list2String(productIds));

        String url = builder.build().toString();
        return new Request.Builder()
                .url(url)
                .build();
    }

    @Override
    protected void onParseResponse(Context context, Bundle args, Response response) throws Exception {
        String res = response.body().string();
        JSONObject json = new JSONObject(res);

        JSONArray stores = json.getJSONArray("sucursales");

        // Only the "sucursales" array is read; a reply without it throws a JSONException out of
        // this method.
        args.putParcelableArrayList(PRODUCT_COMPARE_RESPONSE_KEY, Store.json2stores(stores));
    }
}
