// Stand-in for the crash and usage reporting kit's starter: it keeps the kits it is given and
// sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static boolean started;

    /**
     * Only logs kits; Fabric itself initializes them.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("reporting", "started " + kit.getClass().getName());
        }
        started = true;
    }

    public static boolean isInitialized() {
        return started;
    }
}
