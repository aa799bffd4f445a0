// Stand-in for io.fabric.sdk.android.Kit of Fabric (io.fabric.sdk.android:fabric), which no
// registry here serves.
package io.fabric.sdk.android;

/**
 * A service that Fabric.with starts.
 */
public abstract class Kit {
}
