// Stand-in for Google Play services analytics: Tracker. The analytics service is not rebuilt,
// so it records nothing.
package com.google.android.gms.analytics;

public final class Tracker {

    public Tracker() {
    }
}
