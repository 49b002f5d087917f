// Stand-in for the support library's DialogFragment: a framework DialogFragment with the short-named members.
package android.support.v4.b;

import android.app.DialogFragment;
import android.os.Bundle;

public class k extends DialogFragment {

    public void g(Bundle args) {
        setArguments(args);
    }

    public Bundle i() {
        return getArguments();
    }

    public void a(q manager, String tag) {
        show(manager.manager, tag);
    }

    public void a() {
        dismiss();
    }
}
