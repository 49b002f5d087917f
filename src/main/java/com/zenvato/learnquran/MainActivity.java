/*
 * Hosts the main screen: a three-page ViewPager of Quran, root-words and bookmarks fragments with
 * sliding tabs, plus a navigation drawer listing chapters parsed from bundled JSON. A tap in the
 * drawer reports a usage event, sets the toolbar title, jumps to the Quran page and hands the
 * chapter to the static chapterListener, which some other object must assign first. The saved
 * "chapterId" preference (default 1) decides which drawer row is highlighted, both when chapters
 * load and each time the drawer opens. Static getters lazily load and cache four typefaces shared
 * by all callers.
 */
package com.zenvato.learnquran;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zenvato.learnquran.adapter.ChapterAdapter;
import com.zenvato.learnquran.model.Chapter;
import com.zenvato.learnquran.util.AppUtils;
import com.zenvato.learnquran.util.DividerItemDecoration;
import com.zenvato.learnquran.view.SlidingTabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ChapterAdapter.OnChapterClickListener {
    /**
     * Static, so it outlives any one activity; openChapter calls it without a null check, so it
     * must be set before the first chapter tap.
     */
    public static ChapterListener chapterListener;
    /**
     * Cached per process: the first getter call loads the font with the context it is given, and
     * later calls reuse that Typeface.
     */
    private static Typeface primaryTypeface, secondaryTypeface, titleTypeface, arabicTypeface;
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RecyclerView chapterList;
    private DrawerLayout drawerLayout;
    private SlidingTabLayout tabLayout;

    public static Typeface getPrimaryTypeface(Context con) {
        if (primaryTypeface == null) {
            primaryTypeface = AppUtils.loadUthmaniFont(con);
        }

        return primaryTypeface;
    }

    /**
     * Moving to page 0 from another page fires onPageSelected, which replaces the title set here
     * with the name of the chapter saved in preferences.
     */
    private void openChapter(Chapter chapter) {
        AppUtils.reportUsageEvent(getApplicationContext(), chapter.english, "Chapter");
        setTitle(chapter.english);
        viewPager.setCurrentItem(0, true);
        chapterListener.onChapterSelected(chapter);
        drawerLayout.closeDrawer(chapterList);
    }

    public static Typeface getSecondaryTypeface(Context con) {
        if (secondaryTypeface == null) {
            secondaryTypeface = AppUtils.loadNafeesWebFont(con);
        }

        return secondaryTypeface;
    }

    public static Typeface getTitleTypeface(Context con) {
        if (titleTypeface == null) {
            titleTypeface = AppUtils.loadMeQuranFont(con);
        }

        return titleTypeface;
    }

    public static Typeface getArabicTypeface(Context con) {
        if (arabicTypeface == null) {
            arabicTypeface = AppUtils.loadQcfBsmlFont(con);
        }

        return arabicTypeface;
    }

    /**
     * Builds the drawer from the "Chapters" array of the controls JSON, with this activity as the
     * row click listener, then highlights the saved chapter. A JSONException is swallowed, leaving
     * the drawer with no adapter and no highlighted row.
     */
    private void loadChapters() {
        try {
            JSONObject surahContent = new JSONObject(AppUtils.readControlsData(this));
            JSONArray chaptersData = surahContent.getJSONArray("Chapters");
            chapterList.setAdapter(new ChapterAdapter(chaptersData, this));
            // Runs once from onCreate; each further call would add another divider decoration.
            chapterList.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_list));

            SharedPreferences prefs = AppUtils.getDefaultPreferences(getApplicationContext());
            // Default 1 selects the first chapter when nothing has been saved yet.
            int chapterId = prefs.getInt("chapterId", 1);
            showChapter(chapterId);
        } catch (JSONException ex) {
        }
    }

    @Override
    public void onChapterClick(View view, Chapter chapter) {
        openChapter(chapter);
    }

    public void selectPage(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page, true);
        }
    }

    /**
     * Chapter ids are 1-based while adapter positions are 0-based, so chapterId 2 scrolls to and
     * selects row 1. Any exception, such as a missing adapter after loading failed, is swallowed;
     * nothing is then highlighted and no event is reported.
     */
    public void showChapter(int chapterId) {
        try {
            chapterList.scrollToPosition(chapterId - 1);
            ((ChapterAdapter) chapterList.getAdapter()).setSelectedPosition(chapterId - 1);

            String chapterEnglishName = AppUtils.getChapterEnglishName(getApplicationContext(), chapterId);
            AppUtils.reportUsageEvent(getApplicationContext(), chapterEnglishName, "Chapter");
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // shut.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(chapterList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.uq_toolbar);
        setSupportActionBar(toolbar);

        // With readAgain false, defaults from the settings XML are written only on the first run,
        // so values the user has changed are kept.
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.settings_preferences, false);
        chapterList = (RecyclerView) findViewById(R.id.chapter_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.uq_drawer_layout);
        tabLayout = (SlidingTabLayout) findViewById(R.id.main_sliding_tabs);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.chapter_drawer_open, R.string.chapter_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                SharedPreferences prefs = AppUtils.getDefaultPreferences(getApplicationContext());
                int chapterId = prefs.getInt("chapterId", 1);

                showChapter(chapterId);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // Called after the listener is added so the toolbar's drawer icon matches the drawer's
        // current open or closed state.
        drawerToggle.syncState();
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are compared with Section ordinals, which match the pages because
                // SectionsPagerAdapter builds page n from Section.values()[n].
                if (position == Section.QURAN.ordinal()) {
                    AppUtils.reportUsageEvent(getApplicationContext(), "Quran", "Screen");

                    SharedPreferences prefs = AppUtils.getDefaultPreferences(getApplicationContext());
                    int chapterId = prefs.getInt("chapterId", 1);

                    setTitle(AppUtils.getChapterEnglishName(getApplicationContext(), chapterId));
                } else {
                    // Any page other than Quran and Bookmarks is reported as Root Words; the title
                    // is cleared because only the Quran page shows a chapter name.
                    AppUtils.reportUsageEvent(getApplicationContext(),
                            position == Section.BOOKMARKS.ordinal() ? "Bookmarks" : "Root Words", "Screen");

                    setTitle("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setViewPager(viewPager);
        // Runs last, after chapterList has been looked up, since loadChapters and showChapter both
        // use it.
        loadChapters();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item falls back to the default handling.
        boolean res = true;

        switch (item.getItemId()) {
            case R.id.option_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.option_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    /**
     * Sends titles to the support action bar, which setSupportActionBar bound to the toolbar, so
     * this only works after that call in onCreate.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * The declaration order is the page order, the tab order and the source of each tab title, so
     * reordering it moves pages.
     */
    private enum Section {
        QURAN, ROOT_WORDS, BOOKMARKS;
    }

    /**
     * Static nested class, so it holds no reference to the activity.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new fragment per call; FragmentPagerAdapter only asks for pages whose fragment
         * is not already in the FragmentManager.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (Section.values()[position]) {
                case QURAN:
                    fragment = new QuranFragment();
                    break;
                case ROOT_WORDS:
                    fragment = new RootWordsFragment();
                    break;
                case BOOKMARKS:
                    fragment = new BookmarksFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return Section.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from enum names, e.g. ROOT_WORDS becomes "ROOT WORDS".
            return Section.values()[position].name().replace("_", " ");
        }
    }

    /**
     * Receives the chapter tapped in the drawer through the static chapterListener field.
     */
    public interface ChapterListener {
        void onChapterSelected(Chapter chapter);
    }
}
