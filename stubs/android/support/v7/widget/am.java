// Stand-in for the support library's ListPopupWindow: wraps the framework ListPopupWindow.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class am {

    private final ListPopupWindow popup;

    public am(Context context) {
        popup = new ListPopupWindow(context);
    }

    public void b(View anchor) {
        popup.setAnchorView(anchor);
    }

    public void a(ListAdapter adapter) {
        popup.setAdapter(adapter);
    }

    public void b(Drawable background) {
        popup.setBackgroundDrawable(background);
    }

    public void a(Drawable selector) {
        popup.setListSelector(selector);
    }

    public void a() {
        popup.show();
    }

    public void c() {
        popup.dismiss();
    }

    public void i(int position) {
        popup.setSelection(position);
    }

    public void a(AdapterView.OnItemClickListener listener) {
        popup.setOnItemClickListener(listener);
    }
}
