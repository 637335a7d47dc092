package com.brinoza.preciosclaros.common.http;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs requests synchronously on one OkHttpClient shared by the whole app, so they share its
 * connection pool.
 */
public class HttpClientProvider {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private HttpClientProvider() { }

    /**
     * Blocks the calling thread, so it must not run on the main thread. A non-2xx answer is
     * returned like any other; only a request that gets no answer throws IOException.
     *
     * @param forceRequest true asks for an answer from the network, never from a cache
     */
    public static Response executeRequest(Request request, boolean forceRequest) throws IOException {
        if (forceRequest) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
        }
        return CLIENT.newCall(request).execute();
    }
}
