// Stand-in for the support library's AppCompatActivity: a framework Activity whose toolbar is its action bar.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class f extends Activity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public a f() {
        return new a(getActionBar());
    }

    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }
}
