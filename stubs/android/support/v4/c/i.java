// Stand-in for the support library's LocalBroadcastManager: in-process broadcasts delivered on the main looper.
package android.support.v4.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class i {

    private static i instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private i(Context context) {
        this.context = context;
    }

    // One manager per application.
    public static synchronized i a(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new i(appContext);
        }
        return instance;
    }

    public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void a(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public synchronized void a(final Intent intent) {
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().matchAction(intent.getAction())) {
                final BroadcastReceiver receiver = entry.getKey();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onReceive(context, intent);
                    }
                });
            }
        }
    }
}
