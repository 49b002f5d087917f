// Stand-in for the support library's FragmentManager: holds the framework FragmentManager.
package android.support.v4.b;

import android.app.FragmentManager;

public class q {

    public final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }
}
