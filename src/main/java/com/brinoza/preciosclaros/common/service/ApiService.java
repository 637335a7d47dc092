/*
 * Base class for HTTP API calls: execute builds a request through the subclass, runs it through
 * HttpClientProvider, and hands a 2xx response to the subclass parser. Results and errors go out
 * as a local broadcast whose action the subclass names. In synchronous mode the success broadcast
 * is skipped, and a non-2xx status throws ApiErrorResponseException instead. The mode is fixed at
 * construction and can only be chosen from inside this package.
 */
package com.brinoza.preciosclaros.common.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.brinoza.preciosclaros.BuildConfig;
import com.brinoza.preciosclaros.common.http.HttpClientProvider;
import com.brinoza.preciosclaros.common.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ApiService {

    private static final String TAG = ApiService.class.getSimpleName();

    public static final String EXTRA_RESPONSE_ERROR = "EXTRA_RESPONSE_ERROR";
    public static final String EXTRA_FORCE_REQUEST = "EXTRA_FORCE_REQUEST";

    /**
     * Returned by getCacheTTL unless a subclass overrides it; the value is 30 * 1000 = 30000.
     */
    private static final long CACHE_TTL = 30 * 1000;

    private boolean mIsSynchronous;

    /**
     * The public constructor always gives the asynchronous, broadcasting mode.
     */
    public ApiService() {
        mIsSynchronous = false;
    }

    /*package*/ ApiService(boolean isSynchronous) {
        mIsSynchronous = isSynchronous;
    }

    /**
     * Precondition: data must be non-null, because the force flag is read from it. The same bundle
     * goes to the parser and is then broadcast on success, so extras the parser adds reach
     * receivers. Exceptions from building, running or parsing the request propagate to the caller.
     */
    public void execute(Context context, Bundle data) throws Exception {
        boolean forceRequest = data.getBoolean(EXTRA_FORCE_REQUEST, false);
        Request request = onCreateRequest(context, data);
        Response response = HttpClientProvider.executeRequest(request, forceRequest);

        // Non-2xx responses skip parsing entirely; their body is closed unread.
        if (!response.isSuccessful()) {
            response.close();
            onServiceError(context, response);
        } else {
            onParseResponse(context, data, response);
            if (!mIsSynchronous) {
                onNotifyFinish(context, data);
            }
        }
    }

    protected void onNotifyFinish(Context context, Bundle bundle) {
        Intent intent = new Intent(getResponseAction());
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * In asynchronous mode a new bundle holding only the error and HTTP status is broadcast, so
     * receivers do not get the request's original extras, unlike on the success path.
     */
    protected void onServiceError(Context context, Response response) {
        ApiErrorResponse apiErrorResponse = new ApiErrorResponse(ApiErrorResponse.SERVICE_ERROR, response.code());

        if (mIsSynchronous) {
            throw new ApiErrorResponseException(apiErrorResponse);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_RESPONSE_ERROR, apiErrorResponse);
        onNotifyFinish(context, bundle);
    }

    /**
     * Unlike onServiceError, this broadcasts even in synchronous mode. It also writes the error
     * into the caller's bundle, which is therefore modified.
     */
    public void onConnectionError(Context context, Bundle bundle, Exception e) {
        Intent intent = new Intent(getResponseAction());
        bundle.putParcelable(EXTRA_RESPONSE_ERROR, new ApiErrorResponse(ApiErrorResponse.CONNECTION_ERROR));
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the same kind of broadcast as onConnectionError, with the application error code in
     * place of CONNECTION_ERROR.
     */
    public void onApplicationError(Context context, Bundle bundle, Exception e) {
        Intent intent = new Intent(getResponseAction());
        // 2: application error
        bundle.putParcelable(EXTRA_RESPONSE_ERROR, new ApiErrorResponse(2));
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected boolean isSynchronous() {
        return mIsSynchronous;
    }

    protected abstract String getResponseAction();

    protected abstract Request onCreateRequest(Context context, Bundle data)
            throws Exception;

    protected abstract void onParseResponse(Context context, Bundle data, Response response) throws Exception;

    protected long getCacheTTL() {
        return CACHE_TTL;
    }

    /**
     * Returns null when the response has no body.
     */
    protected InputStream getBody(Response response) throws IOException {
        ResponseBody responseBody = response.body();
        InputStream body;
        if (responseBody == null) {
            body = null;
        } else if (BuildConfig.DEBUG) {
            // string() reads and consumes the whole body, so in debug builds the text is logged
            // and then wrapped again in a byte stream for the parser to read.
            String content = responseBody.string();
            LogUtils.d(TAG, content);
            body = new ByteArrayInputStream(content.getBytes());

        } else {
            // Release builds stream the body directly, without holding all of it in memory.
            body = responseBody.byteStream();
        }
        return body;
    }

}
