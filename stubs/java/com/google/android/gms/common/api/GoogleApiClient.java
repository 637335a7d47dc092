// Stand-in for Google Play services: GoogleApiClient. There is no Play services app to connect
// to; the client only carries its Context to the calls that take it.
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {

    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Nothing to connect to; does nothing. */
    public void connect() {
    }

    /** Nothing is connected; does nothing. */
    public void disconnect() {
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
