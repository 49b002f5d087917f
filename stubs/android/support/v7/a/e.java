// Stand-in for the support library's AlertDialog and its Builder: wrap the framework AlertDialog.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class e {

    private final AlertDialog dialog;

    public e(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void a(CharSequence message) {
        dialog.setMessage(message);
    }

    public void a(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton(which, text, listener);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public static class a_2 {

        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a_2 b(View view) {
            builder.setView(view);
            return this;
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public a_2 c(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(text, listener);
            return this;
        }

        public a_2 a(int itemsRes, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            builder.setMultiChoiceItems(itemsRes, checkedItems, listener);
            return this;
        }

        public a_2 a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public e b() {
            return new e(builder.create());
        }

        public e c() {
            e dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
