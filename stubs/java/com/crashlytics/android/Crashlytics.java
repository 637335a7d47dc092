// Stand-in for Crashlytics: the crash-report kit. The crash-report service is not rebuilt, so
// it does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
