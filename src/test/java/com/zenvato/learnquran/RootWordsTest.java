/*
 * Drives the root-words page of MainActivity through Robolectric. A letter popup filters the
 * roots, a root popup fills an expandable list of verses grouped by chapter, and tapping a verse
 * moves to the Quran tab at that chapter and verse. Each test starts from Screens.main(), which
 * runs the first launch against StandInServer, so the letters, roots and verse counts asserted
 * here come from the sample server data. Popups and lists load asynchronously, so every step that
 * waits on the app goes through Screens.settle before it asserts.
 */
package com.zenvato.learnquran;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvato.learnquran.adapter.VerseAdapter;
import com.zenvato.learnquran.model.ReaderSettings;
import com.zenvato.learnquran.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RootWordsTest {

    /** Clicks the button and returns the list of the popup it shows, once it holds items. */
    private static ListView popup(View button) {
        // The click sits inside the condition, so it is repeated every round of about 20 ms until
        // a shown popup holds at least one item. A popup that first opens empty is clicked again
        // rather than accepted.
        Screens.settle(() -> {
            button.performClick();
            return Screens.popupList() != null && Screens.popupList().getCount() > 0;
        });
        return Screens.popupList();
    }

    /**
     * Rows are compared by the adapter item's toString, so the items need not be Strings.
     */
    private static String item(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    @Test
    public void aLetterListsItsRootsAndARootsVersesOpenInTheQuranTab() throws Exception {
        MainActivity main = Screens.main();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        View rootButton = main.findViewById(R.id.btnRoot);
        // With no letter picked yet, the root button must open nothing: settle() runs the looper
        // for about 300 ms and the popup list is still null afterwards.
        rootButton.performClick();
        Screens.settle();
        assertNull(Screens.popupList());

        ListView letters = popup(main.findViewById(R.id.btnLetter));
        assertEquals("\u0631", item(letters, 9));
        Screens.pick(letters, 9);
        ListView roots = popup(rootButton);
        assertEquals(2, roots.getCount());
        assertEquals("ر ب ب", item(roots, 0));
        assertEquals("ر ح م", item(roots, 1));
        Screens.pick(roots, 0);

        ExpandableListView verses = main.findViewById(R.id.roots_verses);
        // The list is filled in the background, so the test waits until it holds three chapter
        // groups before it reads the toast and the last group's header.
        Screens.settle(() -> verses.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("3 verses found", ShadowToast.getTextOfLatestToast());
        View header = verses.getExpandableListAdapter().getGroupView(2, false, null, verses);
        assertEquals("114.", ((TextView) header.findViewById(R.id.chapterId)).getText().toString());
        assertEquals("1", ((TextView) header.findViewById(R.id.verse_count)).getText().toString());

        // Flat positions count group rows and expanded children together. With groups 0 and 1
        // collapsed, rows 0, 1 and 2 are the three headers and row 3 is the first verse of the
        // expanded group 2.
        verses.expandGroup(2);
        Screens.pick(verses, 3);
        // Picking a verse switches the pager to the Quran tab at index 0. The chapter loads after
        // that, hence the wait on the adapter's chapter before the stored verse and the row view
        // are checked.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        Screens.settle(() -> ((VerseAdapter) Screens.verses(main).getAdapter()).config.getChapter() == 114);
        assertEquals(1, new ReaderSettings(main).getVerse());
        // Row 1 of the verse adapter is expected to be the selected one for verse 1. Its third
        // word, index 2 of ll_w2w, must show the picked root, with both the root and the Arabic
        // text in colorSelectedRootWord.
        View verse = Screens.verses(main).getAdapter().getView(1, null, Screens.verses(main));
        assertTrue(verse.isSelected());
        ViewGroup word = (ViewGroup) ((ViewGroup) verse.findViewById(R.id.ll_w2w)).getChildAt(2);
        assertEquals("ر ب ب", ((TextView) word.findViewById(R.id.root_word)).getText().toString());
        assertEquals(main.getColor(R.color.colorSelectedRootWord), ((TextView) word.findViewById(R.id.root_word)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.colorSelectedRootWord), ((TextView) word.findViewById(R.id.arabic)).getCurrentTextColor());
    }

    @Test
    public void theSameVerseNumberInTwoFollowingChaptersIsListedApart() throws Exception {
        MainActivity main = Screens.main();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1, true);
        // Letter row 20 yields a root whose verses lie in chapters 113 and 114, each at verse 1.
        // They must appear as two separate groups even though the verse number is the same.
        Screens.pick(popup(main.findViewById(R.id.btnLetter)), 20);
        ListView roots = popup(main.findViewById(R.id.btnRoot));
        assertEquals("ق و ل", item(roots, 0));
        Screens.pick(roots, 0);

        ExpandableListView verses = main.findViewById(R.id.roots_verses);
        Screens.settle(() -> verses.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("2 verses found", ShadowToast.getTextOfLatestToast());
        for (int group = 0; group < 2; group++) {
            View header = verses.getExpandableListAdapter().getGroupView(group, false, null, verses);
            assertEquals((113 + group) + ".", ((TextView) header.findViewById(R.id.chapterId)).getText().toString());
            assertEquals("1", ((TextView) header.findViewById(R.id.verse_count)).getText().toString());
        }
        // getChildView reads group 0's first verse straight from the adapter, so the group need
        // not be expanded first.
        String first = ((TextView) verses.getExpandableListAdapter().getChildView(0, 0, true, null, verses)
                .findViewById(R.id.roots_verse)).getText().toString();
        assertTrue(first.endsWith("ٱلْفَلَقِ"));

        verses.expandGroup(0);
        // With only group 0 expanded, its first verse sits at flat position 1, right below its
        // header.
        Screens.pick(verses, 1);
        Screens.settle(() -> ((VerseAdapter) Screens.verses(main).getAdapter()).config.getChapter() == 113);
        assertEquals(1, new ReaderSettings(main).getVerse());
    }

    @Test
    public void aLetterWithVariantFormsListsTheRootsOfEachForm() throws Exception {
        MainActivity main = Screens.main();
        // The first run stored root-words as a JSON object with a roots array. Two roots are
        // appended and written with commit(), which writes synchronously, so the popup built next
        // sees all three.
        JSONObject stored = new JSONObject(AppUtils.getAppPreferences(main).getString("root-words", "{}"));
        stored.getJSONArray("roots").put(new JSONObject().put("root", "أ ح د")).put(new JSONObject().put("root", "إ ل ى"));
        AppUtils.getAppPreferences(main).edit().putString("root-words", stored.toString()).commit();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1, true);

        ListView letters = popup(main.findViewById(R.id.btnLetter));
        Screens.pick(letters, 0);
        ListView roots = popup(main.findViewById(R.id.btnRoot));
        // Letter row 0 must list both added roots and the stored one, although they begin with
        // different forms of the letter, and in the order asserted. The letter button's text then
        // shows the picked letter.
        assertEquals(3, roots.getCount());
        assertEquals("أ ح د", item(roots, 0));
        assertEquals("إ ل ى", item(roots, 1));
        assertEquals("ا ل ه", item(roots, 2));
        assertEquals("Letter: \u0627", ((TextView) main.findViewById(R.id.btnLetter)).getText().toString());
    }
}
