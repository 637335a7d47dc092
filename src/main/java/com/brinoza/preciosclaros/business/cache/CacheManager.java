package com.brinoza.preciosclaros.business.cache;

import android.content.Context;

import com.brinoza.preciosclaros.common.exception.BaseException;

import java.util.List;

/**
 * Singleton that syncs every cache and reports one combined result to the caller.
 */
public class CacheManager {


    /**
     * Number of cache syncs still pending. It is reset on each sync call and counted down as each
     * cache succeeds.
     */
    private Long actives;

    // Cache instances
    private CategoryCache category;

    // Local Context
    private Context context;

    // Unique instance
    private static CacheManager instance;

    // Constructor
    private CacheManager() {

        this.category = new CategoryCache();
    }

    // Method to obtain the unique instance
    public static CacheManager getInstance(Context context) {

        // Set a single instance
        if (instance == null)
            instance = new CacheManager();

        // Store the context
        instance.context = context;

        // Return the instance
        return instance;
    }

    // Method to reuse the unique instance
    public static CacheManager getInstance() {

        // Keeps the context stored by an earlier getInstance(context), so a later sync still has it.
        return CacheManager.getInstance(instance != null ? instance.context : null);
    }

    public void sync(final CacheSyncingCallback callback){
        // Must equal the number of caches synced below. Only one cache is started, so the value is
        // 1.
        this.actives = 1l;
        final CacheSyncingCallback cacheCallback = new CacheSyncingCallback() {
            @Override
            public void success(List result) {

                // The caller's success fires once, with null data, when the last pending cache
                // reports success.
                --CacheManager.this.actives;
                if(CacheManager.this.actives == 0){
                    callback.success(null);
                }
            }

            @Override
            public void failure(BaseException exception) {
                callback.failure(exception);
            }
        };
        this.category.sync(this.context, cacheCallback);
    }

    public CategoryCache getCategory() {

        return this.category;
    }

}
