// Stand-in for the support library's DialogFragment: the framework DialogFragment under the support library's name.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
