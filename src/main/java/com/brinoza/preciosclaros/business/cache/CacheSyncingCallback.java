/*
 * Receives the outcome of a cache sync: the synced list on success, or the error.
 */
package com.brinoza.preciosclaros.business.cache;

import com.brinoza.preciosclaros.common.exception.BaseException;

import java.util.List;

public interface CacheSyncingCallback {

    void success(List data);

    void failure(BaseException exception);
}
