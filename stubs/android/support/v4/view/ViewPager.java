// Stand-in for the support library's ViewPager: every page's fragment sits in its own container, one shown at a time.
package android.support.v4.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private Fragment[] pages;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        pages = new Fragment[adapter.getCount()];
        currentItem = 0;

        FragmentTransaction transaction = adapter.manager.manager.beginTransaction();
        for (int position = 0; position < pages.length; position++) {
            FrameLayout container = new FrameLayout(getContext());
            container.setId(View.generateViewId());
            container.setVisibility(position == currentItem ? VISIBLE : GONE);
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            pages[position] = adapter.getItem(position);
            transaction.add(container.getId(), pages[position]);
        }
        transaction.commitNow();

        if (pages.length > 0) {
            pages[currentItem].setUserVisibleHint(true);
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || item == currentItem) {
            return;
        }

        getChildAt(currentItem).setVisibility(GONE);
        pages[currentItem].setUserVisibleHint(false);

        currentItem = item;
        getChildAt(currentItem).setVisibility(VISIBLE);
        pages[currentItem].setUserVisibleHint(true);

        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
