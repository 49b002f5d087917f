/*
 * Checks the main screen's chrome under Robolectric: the chapter drawer's size and last entry, the
 * three tab titles, a tab click moving the pager, and the options menu starting the settings and
 * about activities.
 */
package com.zenvato.learnquran;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerListsTheChaptersAndTheTabsAreTitled() throws Exception {
        MainActivity main = Screens.main();

        RecyclerView chapters = main.findViewById(R.id.chapter_drawer);
        // There are 114 chapters, so position 113 is the last one.
        assertEquals(114, chapters.getAdapter().getItemCount());
        TextView english = chapters.getAdapter().getView(113, null, chapters).findViewById(R.id.chapter_english);
        assertEquals("An-Nas", english.getText().toString());

        // The tab widget's first child is the strip that holds one view per page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_sliding_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("QURAN", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("ROOT WORDS", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("BOOKMARKS", ((TextView) tabs.getChildAt(2)).getText().toString());

        tabs.getChildAt(2).performClick();
        // A tab click sets the pager's page at once, and the page listener then marks that tab as
        // selected.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void menuOpensSettingsAndAbout() throws Exception {
        MainActivity main = Screens.main();

        // Each menu click starts one activity; nextStarted takes the intents in the order they
        // were started.
        Shadows.shadowOf(main).clickMenuItem(R.id.option_settings);
        assertEquals(SettingsActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
        Shadows.shadowOf(main).clickMenuItem(R.id.option_about);
        assertEquals(AboutActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
    }
}
