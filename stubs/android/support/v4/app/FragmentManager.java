// Stand-in for the support library's FragmentManager: holds the framework FragmentManager.
package android.support.v4.app;

public class FragmentManager {

    public final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}
