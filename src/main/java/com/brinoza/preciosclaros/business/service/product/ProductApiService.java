/*
 * Requests one product by id from the "producto" endpoint, limited to the store ids saved for the
 * current position, and returns it to the caller in the arguments Bundle. newIntent packs the
 * query and this class's ID into an intent for ApiIntentService. onCreateRequest turns those
 * arguments into an OkHttp GET request. onParseResponse reads the reply and stores a list of zero
 * or one Product under PRODUCT_RESPONSE_KEY.
 */
package com.brinoza.preciosclaros.business.service.product;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.GroupedCategory;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.common.service.ApiIntentService;
import com.brinoza.preciosclaros.common.service.ApiService;
import com.brinoza.preciosclaros.common.util.EnvironmentUtils;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductApiService extends ApiService {
    public static final String ID = "PRODUCT_API_SERVICE";
    public static final String PATH = "producto";

    public static final String RESPONSE_ACTION = "PRODUCT_API_RESPONSE";

    private static final String EXTRA_QUERY = "EXTRA_QUERY";

    public static final String PRODUCT_RESPONSE_KEY = "PRODUCT_KEY";

    private final Long DEFAULT_OFFSET = 0L;
    private static final Long DEFAULT_LIMIT = 30L;

    /**
     * The ID under EXTRA_API_SERVICE_ID names this service in the intent, and the query is the
     * product id that is later sent as id_producto.
     */
    public static Intent newIntent(Context context,
                                   String query) {
        Intent intent = new Intent(context, ApiIntentService.class);
        Bundle args = new Bundle();

        args.putString("EXTRA_API_SERVICE_ID", ID);
        args.putString(EXTRA_QUERY, query);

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
        // appendEncodedPath adds "producto" without escaping, while appendQueryParameter escapes
        // each value, so the URL ends like
        // ?id_producto=123&array_sucursales=...&limit=30&offset=0.
        builder.appendEncodedPath(PATH);
        String stores = Preferences.getInstance(context).getNearPositionStoreIds();

        String query = args.getString(EXTRA_QUERY);

        builder.appendQueryParameter("id_producto", query);
        builder.appendQueryParameter("array_sucursales", stores);

        builder.appendQueryParameter("limit", String.valueOf(DEFAULT_LIMIT));
        builder.appendQueryParameter("offset", String.valueOf(DEFAULT_OFFSET));

        String url = builder.build().toString();

        return new Request.Builder()
                .url(url)
                .build();
    }

    @Override
    protected void onParseResponse(Context context, Bundle args, Response response) throws Exception {
        // An OkHttp body can be read only once, so its text is kept in res before any parsing.
        String res = response.body().string();
        JSONObject json = new JSONObject(res);

        String productSTRING = json.getString("producto");
        JSONObject productJSON = new JSONObject(productSTRING);


        ArrayList<Product> products = new ArrayList<>();
        Log.d("product_json", productSTRING);
        // isNull is also true for an absent key, so the product is parsed only when the object has
        // no "msg" key; a reply that carries "msg" yields an empty list.
        if (!productJSON.has("msg") && productJSON.isNull("msg")) {
            Product product = Product.json2Product(productJSON);
            if (product != null)
                products.add(product);
        }

        ArrayList<GroupedCategory> groupables = new ArrayList<>();
        if (json.has("agrupables")) {
            JSONArray groupedCategoriesJSON = json.getJSONArray("agrupables");
            groupables = new ArrayList<>(GroupedCategory.json2GroupedCategories(groupedCategoriesJSON));
        }

        // The result goes back through the same args Bundle that carried the request.
        args.putParcelableArrayList(PRODUCT_RESPONSE_KEY, products);
    }
}
