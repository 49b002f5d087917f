/*
 * Drives the bookmarks tab through the UI under Robolectric. The bookmark helper taps a verse row,
 * presses the bookmark button and saves through the dialog. The test then opens the third tab and
 * checks the list's order, editing, locating and deleting. Screens supplies the activity, the open
 * dialog and the settle waits. Every click that posts work is followed by a settle before its
 * effect is asserted.
 */
package com.zenvato.learnquran;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvato.learnquran.adapter.VerseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /** Selects the verse of the row in the Quran tab and saves a bookmark titled so. */
    private static void bookmark(MainActivity main, int row, String title) {
        // getView builds the row for that position, and clicking it selects the verse. Chapter 1
        // has no bismillah row, so row 1 is verse 2.
        Screens.verses(main).getAdapter().getView(row, null, Screens.verses(main)).performClick();
        main.findViewById(R.id.btnBookmark).performClick();
        save(title);
    }

    private static void save(String title) {
        // Waits for Screens::showing to hold before looking up the dialog's field.
        Screens.settle(Screens::showing);
        ((EditText) Screens.dialog().findViewById(R.id.txtBookmarkTitle)).setText(title);
        // The positive button is Save; the settle after it lets the save reach the list.
        Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bookmarksListNewestFirstAndAreEditedOpenedAndDeleted() throws Exception {
        MainActivity main = Screens.main();
        bookmark(main, 1, "Praise");
        bookmark(main, 4, "Worship");
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        Screens.settle();

        RecyclerView list = main.findViewById(R.id.bookmark_list);
        // Rows 1 and 4 gave verses 2 and 5. The list shows the later bookmark first.
        assertEquals(2, list.getChildCount());
        assertEquals("Al-Fatihah: 5", text(list.getChildAt(0), R.id.bookmark_header));
        assertEquals("Worship", text(list.getChildAt(0), R.id.bookmark_title));
        assertEquals("Al-Fatihah: 2", text(list.getChildAt(1), R.id.bookmark_header));

        // The note button reopens the dialog, filled with the bookmark's current title.
        list.getChildAt(0).findViewById(R.id.button_bookmark_note).performClick();
        Screens.settle(Screens::showing);
        assertEquals("Worship", ((EditText) Screens.dialog().findViewById(R.id.txtBookmarkTitle)).getText().toString());
        save("We worship");
        // Saving over an existing bookmark reports an update, not a new bookmark.
        assertEquals("Bookmark updated", ShadowToast.getTextOfLatestToast());
        assertEquals("We worship", text(list.getChildAt(0), R.id.bookmark_title));
        // Editing changes the title but keeps the verse the bookmark points to.
        assertEquals("Al-Fatihah: 5", text(list.getChildAt(0), R.id.bookmark_header));

        list.getChildAt(1).findViewById(R.id.button_bookmark_locate).performClick();
        // Locate switches the pager to the Quran tab at once.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        // The verse selection arrives later, so the wait polls the adapter's settings until the
        // verse is 2.
        Screens.settle(() -> ((VerseAdapter) Screens.verses(main).getAdapter()).config.getVerse() == 2);
        // Row 1 is verse 2 in chapter 1.
        assertTrue(Screens.verses(main).getAdapter().getView(1, null, Screens.verses(main)).isSelected());

        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2, true);
        // Deleting the newest bookmark leaves only the first one, still titled Praise.
        list.getChildAt(0).findViewById(R.id.button_bookmark_delete).performClick();
        Screens.settle();
        assertEquals(1, list.getChildCount());
        assertEquals("Al-Fatihah: 2", text(list.getChildAt(0), R.id.bookmark_header));
        assertEquals("Praise", text(list.getChildAt(0), R.id.bookmark_title));
    }
}
