// Stand-in for the swipe library's RecyclerSwipeAdapter: a plain RecyclerView adapter, as nothing of the swipe is used.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter extends RecyclerView.Adapter {
}
