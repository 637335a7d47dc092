// Stand-in for Fabric: Kit, a feature handed to Fabric.with. The services are not rebuilt.
package io.fabric.sdk.android;

public abstract class Kit {
}
