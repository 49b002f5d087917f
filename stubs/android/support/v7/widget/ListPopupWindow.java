// Stand-in for the support library's ListPopupWindow: the framework ListPopupWindow under the support library's name.
package android.support.v7.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }
}
