package com.brinoza.preciosclaros;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.brinoza.preciosclaros.business.cache.CacheManager;
import com.brinoza.preciosclaros.business.cache.CacheSyncingCallback;
import com.brinoza.preciosclaros.common.exception.BaseException;
import com.brinoza.preciosclaros.common.util.LogUtils;

import java.util.List;

/**
 * The application class declared in the manifest. It holds the app's one analytics Tracker and
 * loads the category cache at start.
 */
public class AnalyticsApplication extends Application {

    private static final String LOG_TAG = AnalyticsApplication.class.getSimpleName();

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Grouped categories in product replies are looked up in this cache, so it is filled once
        // at start. The request runs in the background; a failure leaves the cache empty.
        CacheManager.getInstance(this).sync(new CacheSyncingCallback() {
            @Override
            public void success(List data) {
                LogUtils.d(LOG_TAG, "Category cache loaded");
            }

            @Override
            public void failure(BaseException exception) {
                LogUtils.e(LOG_TAG, "Category cache sync failed", exception);
            }
        });
    }

    /**
     * Made on first use and then kept for the life of the application.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
