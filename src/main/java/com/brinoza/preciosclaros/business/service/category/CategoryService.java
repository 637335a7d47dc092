package com.brinoza.preciosclaros.business.service.category;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brinoza.preciosclaros.business.model.Category;
import com.brinoza.preciosclaros.common.Constants;
import com.brinoza.preciosclaros.common.exception.BaseException;
import com.brinoza.preciosclaros.common.util.EnvironmentUtils;
import com.brinoza.preciosclaros.common.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for categories
 */
public class CategoryService {

    /**
     * Tag for logs from this class
     */
    private static final String LOG_TAG = CategoryService.class.getSimpleName();

    private Context context; // caller context

    /**
     * Constructor.
     *
     * @param context caller app context
     */
    public CategoryService(Context context) {
        // Held for the service's lifetime, so any Activity passed here stays reachable as long as
        // this object does.
        this.context = context;

    }

    /**
     * Requests every category off the main thread and answers on the main thread. A failed request
     * or a reply without a "categorias" array ends in callback.failure.
     *
     * @param callback receives the parsed categories or the error
     */
    public void getCategories(final CategoryCallback callback) {
        String url = EnvironmentUtils.getBaseUrl() + Constants.CATEGORY_PATH;
        final RequestQueue queue = Volley.newRequestQueue(this.context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue serves this one request, so its threads stop once it answers.
                        queue.stop();
                        List<Category> categories;
                        try {
                            JSONObject json = new JSONObject(response);
                            categories = Category.json2Categories(json.getJSONArray(Constants.JSON_CATEGORY_LIST));
                        } catch (JSONException e) {
                            LogUtils.e(LOG_TAG, "Invalid categories reply", e);
                            callback.failure(new BaseException("Invalid categories reply", e));
                            return;
                        }
                        callback.success(categories);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                LogUtils.e(LOG_TAG, "Categories request failed", error);
                callback.failure(new BaseException("Categories request failed", error));
            }
        });

        queue.add(stringRequest);
    }

}
