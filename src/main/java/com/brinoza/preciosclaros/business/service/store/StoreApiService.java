/*
 * Builds a GET request for stores near a coordinate and turns the reply into a list of Store
 * objects. A caller gets an Intent from newIntent that targets ApiIntentService. The Intent
 * carries the coordinates, optional type and name filters, and this service's ID under the
 * EXTRA_API_SERVICE_ID key. onCreateRequest builds the URL from those extras and from saved filter
 * preferences. onParseResponse writes the parsed stores into the Bundle it is handed, under
 * STORES_RESPONSE_KEY, and getResponseAction supplies the action string that goes with that
 * result.
 */
package com.brinoza.preciosclaros.business.service.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.common.Constants;
import com.brinoza.preciosclaros.common.service.ApiIntentService;
import com.brinoza.preciosclaros.common.service.ApiService;
import com.brinoza.preciosclaros.common.util.EnvironmentUtils;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreApiService extends ApiService {

    public static final String ID = "STORE_API_SERVICE";
    public static final String RESPONSE_ACTION = "STORE_API_RESPONSE";
    public static final String STORES_RESPONSE_KEY = "STORES_KEY";

    public static final String PATH = "sucursales";

    private static final String EXTRA_LATITUDE = "EXTRA_LATITUDE";
    private static final String EXTRA_LONGITUDE = "EXTRA_LONGITUDE";
    private static final String TYPE_FILTER = "TYPE_FILTER";
    private static final String NAME_FILTER = "NAME_FILTER";


    private Preferences mPreferences;
    /**
     * Sent as the limit query parameter, so each request asks the server for 15 stores.
     */
    private final Long DEFAULT_LIMIT = 15L;

    /**
     * Puts no filter extras, so onCreateRequest keeps the filters saved in Preferences.
     */
    public static Intent newIntent(Context context, double latitude, double longitude) {

        Intent intent = new Intent(context, ApiIntentService.class);

        Bundle bundle = new Bundle();
        bundle.putDouble(EXTRA_LATITUDE, latitude);
        bundle.putDouble(EXTRA_LONGITUDE, longitude);
        bundle.putString("EXTRA_API_SERVICE_ID", ID);
        intent.putExtras(bundle);

        return intent;

    }

    /**
     * Both filter keys are put even when their value is null, and containsKey still finds them. A
     * null passed here therefore drops that filter from the request instead of falling back to the
     * saved preference.
     */
    public static Intent newIntent(Context context, double latitude, double longitude, String filter, String name) {
        Intent intent = new Intent(context, ApiIntentService.class);

        Bundle bundle = new Bundle();
        bundle.putDouble(EXTRA_LATITUDE, latitude);
        bundle.putDouble(EXTRA_LONGITUDE, longitude);
        bundle.putString(TYPE_FILTER, filter);
        bundle.putString(NAME_FILTER, name);
        bundle.putString("EXTRA_API_SERVICE_ID", ID);
        intent.putExtras(bundle);

        return intent;
    }


    @Override
    public String getResponseAction() {
        return RESPONSE_ACTION;
    }

    @Override
    protected Request onCreateRequest(Context context, Bundle bundle) throws Exception {

        // Saved filters are read first so that extras from the five-argument newIntent can replace
        // them below.
        mPreferences = Preferences.getInstance(context);
        String filter = mPreferences.getFilter("SUCURSAL_TIPO_FILTER");
        String name = mPreferences.getFilter("COMERCIO_BANDERA_NOMBRE_FILTER");



        Uri.Builder uriBuilder = Uri.parse(EnvironmentUtils.getBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH);
        // getDouble yields 0.0 for a missing key, but both newIntent variants always put the
        // coordinates.
        double latitude = bundle.getDouble(EXTRA_LATITUDE);
        double longitude = bundle.getDouble(EXTRA_LONGITUDE);
        if (bundle.containsKey(TYPE_FILTER)) {
            filter = bundle.getString(TYPE_FILTER);
        }
        if (bundle.containsKey(NAME_FILTER)) {
            name = bundle.getString(NAME_FILTER);
        }
        // Coordinates are sent as String.valueOf text, so a latitude of -34.6 goes out as "-34.6".
        uriBuilder.appendQueryParameter(Constants.STORE_LATITUDE_PARAM, String.valueOf(latitude));
        uriBuilder.appendQueryParameter(Constants.STORE_LONGITUDE_PARAM, String.valueOf(longitude));
        uriBuilder.appendQueryParameter(Constants.LIMIT_PARAM, String.valueOf(DEFAULT_LIMIT));
        // Each filter is wrapped as a one-element JSON array string: a type filter X becomes the
        // value ["X"], which appendQueryParameter then percent-encodes.
        if (filter != null)
            uriBuilder.appendQueryParameter(Constants.JSON_STORE_SUGGESTED_TYPE, "[\"" + filter + "\"]");
        if (name != null)
            uriBuilder.appendQueryParameter(Constants.JSON_STORE_SUGGESTED_COMMERCE_FLAG_NAME, "[\"" + name + "\"]");

        String url = uriBuilder.build().toString();

        return new Request.Builder()
                .url(url)
                .build();
    }

    @Override
    protected void onParseResponse(Context context, Bundle bundle, Response response) throws Exception {

        // string() reads the whole body into memory, and OkHttp allows a body to be consumed only
        // once.
        String result = response.body().string();
        JSONObject jsonObject = new JSONObject(result);
        // getJSONArray throws JSONException if the key is missing or is not an array, and that
        // exception leaves through this method's throws clause.
        JSONArray storeJsonArray = jsonObject.getJSONArray(Constants.JSON_STORE_LIST);
        ArrayList<Store> stores = Store.json2stores(storeJsonArray);
        // The result goes back through the passed Bundle, as a parcelable list, rather than as a
        // return value.
        bundle.putParcelableArrayList(STORES_RESPONSE_KEY, stores);

    }
}
