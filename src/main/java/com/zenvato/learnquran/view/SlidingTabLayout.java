/*
 * A horizontal tab row bound to a ViewPager. setViewPager builds one equal-width TextView per
 * adapter page inside a single LinearLayout and points each tab's click at its page. It also
 * registers a page listener, so the pager's current page drives the tabs' selected state through
 * selectTab. Text colour and background are both state lists, so switching tabs only needs
 * setSelected.
 */
package com.zenvato.learnquran.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per pager page, titled by the pager adapter. The current page's tab is selected,
 * which brightens its text and shades its background; tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * A ColorStateList uses the first state set that matches, so the selected entry must come
     * before the empty set. The empty set matches every other state and gives a translucent white.
     */
    private static final ColorStateList TAB_TEXT_COLORS = new ColorStateList(
            new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
            new int[]{Color.WHITE, 0xAAFFFFFF});

    /**
     * The scroll view's only child. A tab's child index equals its page position, which selectTab
     * relies on.
     */
    private LinearLayout tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the strip to the view's width when the tabs would be narrower, so
        // the weight-1 tabs spread across the whole row.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);

        tabStrip = new LinearLayout(context);
        addView(tabStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager pager) {
        // Clearing first lets a repeated call rebuild the row instead of appending a second set of
        // tabs.
        tabStrip.removeAllViews();
        // The adapter must already be set. Its count and titles fix the tabs at this moment, and
        // later adapter changes are not followed.
        FragmentPagerAdapter adapter = pager.getAdapter();
        // Converts 12 dp to pixels, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener keeps its own page index instead of the loop
            // variable.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(TAB_TEXT_COLORS);

            StateListDrawable background = new StateListDrawable();
            // The same first-match rule applies: the selected shade must be added before the
            // catch-all transparent state, or it would never be chosen.
            background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0x33FFFFFF));
            background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            tab.setBackground(background);

            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(position, true);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip, e.g. three tabs
            // each take a third.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        // Marks the page that is current now, because the listener below reports only later
        // changes.
        selectTab(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * When position is in range, exactly one tab ends up selected; an out-of-range position clears
     * them all.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }
}
