// Stand-in for the crash and usage reporting kit's starter: it keeps the kits it is given and
// sends nothing anywhere.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    private static boolean started;

    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("reporting", "started " + kit.getClass().getName());
        }
        started = true;
    }

    public static boolean j() {
        return started;
    }
}
