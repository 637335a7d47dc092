/*
 * Base for in-memory caches: subclasses fill themselves through an asynchronous sync, report
 * through a CacheSyncingCallback, and mark themselves loaded, which starts as false.
 */
package com.brinoza.preciosclaros.business.cache;

import android.content.Context;

import java.util.List;

public abstract class Cache {

    private boolean loaded;

    protected Cache(){

        this.loaded = false;
    }

    public boolean isLoaded() {

        return this.loaded;
    }

    protected void setLoaded(boolean loaded) {

        this.loaded = loaded;
    }

    public abstract void sync(Context context, CacheSyncingCallback callback);

    public abstract List getAll();

    public abstract void clear();
}
