/*
 * Searches products by free text on the "productos" endpoint and returns the first page of results
 * in the arguments Bundle. newIntent stores the text and this class's ID in an intent for
 * ApiIntentService. onCreateRequest picks a store scope and a sort order from saved preferences.
 * onParseResponse turns the "productos" array into Product objects under PRODUCTS_RESPONSE_KEY.
 */
package com.brinoza.preciosclaros.business.service.product;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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

public class ProductsApiService extends ApiService {
    public static final String ID = "PRODUCTS_API_SERVICE";
    public static final String PATH = "productos";

    public static final String RESPONSE_ACTION = "PRODUCTS_API_RESPONSE";

    private static final String EXTRA_QUERY = "EXTRA_QUERY";

    public static final String PRODUCTS_RESPONSE_KEY = "PRODUCTS_KEY";

    /**
     * Set from the given context on every onCreateRequest call, so it always belongs to the latest
     * request.
     */
    private Preferences mPreferences;

    private final Long DEFAULT_OFFSET = 0L;
    /**
     * Both sort values are sent as written: DEFAULT_SORT for the search across nearby stores,
     * SUCURSAL_SORT for a single chosen store.
     */
    private final String DEFAULT_SORT = "-cant_sucursales_disponible";
    private final String SUCURSAL_SORT = "+descripcion";
    private static final Long DEFAULT_LIMIT = 30L;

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
        this.mPreferences = Preferences.getInstance(context);
        // A saved SUCURSAL_FILTER narrows the search to that one store.
        String sucursalFilter = mPreferences.getFilter("SUCURSAL_FILTER");
        // Build URL
        Uri.Builder builder = Uri.parse(EnvironmentUtils.getBaseUrl()).buildUpon();
        builder.appendEncodedPath(PATH);
        String stores = Preferences.getInstance(context).getNearPositionStoreIds();

        String query = args.getString(EXTRA_QUERY);
        builder.appendQueryParameter("string", query);

        // With no filter, the query spans all nearby store ids sorted by DEFAULT_SORT; with a
        // filter such as "15", it sends id_sucursal=15 sorted by SUCURSAL_SORT.
        if(sucursalFilter == null){
            builder.appendQueryParameter("array_sucursales", stores);
            builder.appendQueryParameter("sort", DEFAULT_SORT);
        }else{
            builder.appendQueryParameter("id_sucursal", sucursalFilter);
            builder.appendQueryParameter("sort", SUCURSAL_SORT);
        }

        // A limit of 30 with offset 0 always asks for the first page only.
        builder.appendQueryParameter("limit", String.valueOf(DEFAULT_LIMIT));
        builder.appendQueryParameter("offset", String.valueOf(DEFAULT_OFFSET));

        String url = builder.build().toString();

        return new Request.Builder()
                .url(url)
                .build();
    }

    @Override
    protected void onParseResponse(Context context, Bundle args, Response response) throws Exception {
        String res = response.body().string();
        JSONObject json = new JSONObject(res);

        // getJSONArray throws if "productos" is missing, and the exception leaves the method
        // through its throws clause.
        JSONArray productsJSON = json.getJSONArray("productos");
        ArrayList<Product> products = Product.json2products(productsJSON);

        ArrayList<GroupedCategory> groupables = new ArrayList<>();
        if (json.has("agrupables")) {
            JSONArray groupedCategoriesJSON = json.getJSONArray("agrupables");
            groupables = new ArrayList<>(GroupedCategory.json2GroupedCategories(groupedCategoriesJSON));
        }

        args.putParcelableArrayList(PRODUCTS_RESPONSE_KEY, products);
    }
}
