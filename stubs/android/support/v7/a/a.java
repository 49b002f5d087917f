// Stand-in for the support library's ActionBar: wraps the framework ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

public class a {

    private final ActionBar actionBar;

    public a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }
}
