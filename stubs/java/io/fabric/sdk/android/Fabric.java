// Stand-in for Fabric: Fabric.with starts the given kits. The services are not rebuilt, so it
// does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
