// Stand-in for the support library's DrawerLayout: the child laid out at the start is a drawer, hidden until opened.
package android.support.v4.widget;

import android.content.Context;
import android.support.v7.a.b_2;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    private final List<b_2> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = getDrawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    private View getDrawer() {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START) {
                return child;
            }
        }
        return null;
    }

    public void a(b_2 listener) {
        listeners.add(listener);
    }

    public boolean g(int gravity) {
        View drawer = getDrawer();
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void i(View drawerView) {
        close();
    }

    public void open() {
        View drawer = getDrawer();
        drawer.setVisibility(VISIBLE);
        for (b_2 listener : listeners) {
            listener.a(drawer);
        }
    }

    public void close() {
        getDrawer().setVisibility(GONE);
    }
}
