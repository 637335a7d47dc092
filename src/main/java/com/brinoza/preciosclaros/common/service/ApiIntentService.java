package com.brinoza.preciosclaros.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.brinoza.preciosclaros.business.service.product.ProductApiService;
import com.brinoza.preciosclaros.business.service.product.ProductCompareApiService;
import com.brinoza.preciosclaros.business.service.product.ProductsApiService;
import com.brinoza.preciosclaros.business.service.store.StoreApiService;
import com.brinoza.preciosclaros.common.util.LogUtils;

import java.io.IOException;

/**
 * Runs the ApiService named by each intent on this service's worker thread, one intent at a time.
 * The service answers with a local broadcast on its response action.
 */
public class ApiIntentService extends IntentService {

    private static final String TAG = ApiIntentService.class.getSimpleName();

    /**
     * Written as a literal by every newIntent; its value is one of the services' ID constants.
     */
    private static final String EXTRA_API_SERVICE_ID = "EXTRA_API_SERVICE_ID";

    public ApiIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent is null only when the system restarts the service, and then there is no
        // request to run.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }

        String serviceId = extras.getString(EXTRA_API_SERVICE_ID);
        ApiService service = newApiService(serviceId);
        if (service == null) {
            LogUtils.e(TAG, "Unknown API service: " + serviceId);
            return;
        }

        // The same bundle carries the request extras in, and the parsed result or the error out
        // to the broadcast.
        try {
            service.execute(this, extras);
        } catch (IOException e) {
            LogUtils.e(TAG, serviceId + " connection error", e);
            service.onConnectionError(this, extras, e);
        } catch (Exception e) {
            LogUtils.e(TAG, serviceId + " application error", e);
            service.onApplicationError(this, extras, e);
        }
    }

    /**
     * Returns null for an id that names no service.
     */
    private static ApiService newApiService(String serviceId) {
        if (StoreApiService.ID.equals(serviceId)) {
            return new StoreApiService();
        } else if (ProductsApiService.ID.equals(serviceId)) {
            return new ProductsApiService();
        } else if (ProductApiService.ID.equals(serviceId)) {
            return new ProductApiService();
        } else if (ProductCompareApiService.ID.equals(serviceId)) {
            return new ProductCompareApiService();
        }
        return null;
    }
}
