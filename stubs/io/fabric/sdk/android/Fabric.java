// Stand-in for io.fabric.sdk.android.Fabric of Fabric (io.fabric.sdk.android:fabric), which no
// registry here serves. The crash reporting service itself is not rebuilt: the kits are only
// logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "Initializing " + kit + " (stand-in: nothing is reported)");
        }
    }
}
