// Stand-in for the support library's Fragment: a framework Fragment whose lifecycle hands on to the short-named hooks.
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        e();
    }

    @Override
    public void onStop() {
        super.onStop();
        f();
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        u();
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void e() {
    }

    public void f() {
    }

    public void s() {
    }

    public void u() {
    }

    public void d(boolean isVisibleToUser) {
        setUserVisibleHint(isVisibleToUser);
    }

    public Context j() {
        return getContext();
    }

    public Activity k() {
        return getActivity();
    }

    public Resources l() {
        return getResources();
    }

    public q m() {
        return new q(getFragmentManager());
    }

    public boolean q() {
        return isAdded();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
