/*
 * Tests the Quran tab under Robolectric. It covers how verse rows render under the display
 * preferences, and how taps, next, previous and go-to move the stored verse. It also covers
 * bookmarking a verse, the share dialog, pinch zoom on the text sizes, and the span that gives a
 * word its typeface. The helpers at the bottom drive the UI: openChapter goes through the
 * toolbar's drawer, goTo, bookmarkDialog and shareDialog open and fill dialogs, and pinch builds
 * two-finger MotionEvents. The selected verse is read back from verseId in the default
 * preferences, where 0 means none is stored.
 */
package com.zenvato.learnquran;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.MetricAffectingSpan;
import android.text.style.TypefaceSpan;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvato.learnquran.adapter.VerseAdapter;
import com.zenvato.learnquran.model.Bookmark;
import com.zenvato.learnquran.model.ReaderSettings;
import com.zenvato.learnquran.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuranFragmentTest {

    @Test
    public void chapterFromTheDrawerShowsItsVersesAsTheSettingsSay() throws Exception {
        MainActivity main = Screens.main();
        RecyclerView verses = Screens.verses(main);
        // Defaults: word by word with the translation, no roots; chapter 1 has no bismillah row
        assertEquals(7, verses.getAdapter().getItemCount());
        View first = verses.getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.bismillah).getVisibility());
        ViewGroup words = first.findViewById(R.id.ll_w2w);
        // In word-by-word mode, the first verse shows five word views.
        assertEquals(5, words.getChildCount());
        // The translation text keeps the spaces around it exactly as the row shows them.
        assertEquals(" In the name ", text(words.getChildAt(0), R.id.translation));
        assertEquals(View.GONE, words.getChildAt(0).findViewById(R.id.root_word).getVisibility());

        // commit happens before openChapter, so the reloaded adapter reads the new value.
        prefs(main).putBoolean("pref_show_w2w", false).commit();
        openChapter(main, 114);
        // The action bar shows the chapter's English name.
        assertEquals("An-Nas", main.getActionBar().getTitle().toString());
        assertEquals(7, verses.getAdapter().getItemCount());
        // In chapter 114, row 0 is the bismillah, so verse 1 is row 1.
        assertEquals(View.VISIBLE, verses.getChildAt(0).findViewById(R.id.bismillah).getVisibility());
        ViewGroup arabic = verses.getChildAt(1).findViewById(R.id.ll_arabic);
        // Without word-by-word mode, a verse's Arabic is a single TextView that holds the whole
        // verse with its number.
        assertEquals(1, arabic.getChildCount());
        assertEquals("قُلْ أَعُوذُ بِرَبِّ ٱلنَّاسِ \ufd3f١\ufd3e", ((TextView) arabic.getChildAt(0)).getText().toString());
        // In this mode, the verse-level translation view is gone.
        assertEquals(View.GONE, verses.getChildAt(1).findViewById(R.id.translation).getVisibility());

        // Root words on and translations off, then chapter 1 is reloaded to apply them.
        prefs(main).putBoolean("pref_show_w2w", true).putBoolean("pref_show_rootwords", true)
                .putBoolean("pref_show_translation", false).commit();
        openChapter(main, 1);
        View word = ((ViewGroup) verses.getChildAt(0).findViewById(R.id.ll_w2w)).getChildAt(0);
        assertEquals("س م و", text(word, R.id.root_word));
        assertEquals(View.GONE, word.findViewById(R.id.translation).getVisibility());
        // Picking a chapter leaves the drawer closed.
        assertFalse(main.<android.support.v4.widget.DrawerLayout>findViewById(R.id.uq_drawer_layout).isDrawerOpen(0));
    }

    @Test
    public void tappedVerseIsStoredAndNextAndPreviousStayInTheChapter() throws Exception {
        MainActivity main = Screens.main();
        RecyclerView verses = Screens.verses(main);

        // While chapter 1's first row is visible, child 2 is verse 3.
        verses.getChildAt(2).performClick();
        assertEquals(3, storedVerse(main));
        assertSelectedRow(verses, 2);

        main.findViewById(R.id.btnNext).performClick();
        assertEquals(4, storedVerse(main));
        assertSelectedRow(verses, 3);
        // From verse 4, three presses reach verse 1. The fourth press shows that previous never
        // goes below verse 1.
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.btnPrevious).performClick();
        }
        assertEquals(1, storedVerse(main));
        assertSelectedRow(verses, 0);

        // The last verse is built at position 6. Next from verse 7 stays at 7, because next never
        // leaves the chapter.
        verses.getAdapter().getView(6, null, verses).performClick();
        main.findViewById(R.id.btnNext).performClick();
        assertEquals(7, storedVerse(main));

        // Chapter 114: the bismillah row comes first, so verse 1 is row 1
        openChapter(main, 114);
        // Verse 1 of chapter 114 is row 1, and next gives verse 2 at row 2.
        verses.getChildAt(1).performClick();
        main.findViewById(R.id.btnNext).performClick();
        assertEquals(2, storedVerse(main));
        assertSelectedRow(verses, 2);
    }

    @Test
    public void goToVerseSelectsAndScrollsToTheNumberOnly() throws Exception {
        MainActivity main = Screens.main();
        RecyclerView verses = Screens.verses(main);

        // Go-to with 6; the field's hint states the chapter's verse range.
        AlertDialog dialog = goTo(main, "6");
        assertEquals("Verse 1 to 7", ((EditText) dialog.findViewById(R.id.txtGotoVerse)).getHint().toString());
        assertEquals(6, storedVerse(main));
        Screens.settle();
        // Row 5 is verse 6. It must be on screen, and the list must have scrolled away from the
        // top.
        assertTrue(verses.getFirstVisiblePosition() <= 5 && verses.getLastVisiblePosition() >= 5);
        assertTrue(verses.getFirstVisiblePosition() > 0);

        // Text that is not a number leaves the stored verse at 6.
        goTo(main, "six");
        assertEquals(6, storedVerse(main));
    }

    @Test
    public void bookmarkIsSavedUnderTheVerseAndUpdatedOnTheSameVerse() throws Exception {
        MainActivity main = Screens.main();
        RecyclerView verses = Screens.verses(main);
        View button = main.findViewById(R.id.btnBookmark);

        // Child 2 is verse 3, so the bookmark's key is 1-3: chapter, then verse.
        verses.getChildAt(2).performClick();
        AlertDialog dialog = bookmarkDialog(main);
        assertEquals("Add bookmark", shadowOf(dialog).getTitle().toString());
        this.<EditText>in(dialog, R.id.txtBookmarkTitle).setText("Praise");
        this.<EditText>in(dialog, R.id.txtBookmarkNote).setText("first");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Bookmark bookmark = AppUtils.getBookmark(main, "1-3");
        assertEquals("Praise", bookmark.title);
        assertEquals(1, bookmark.chapterId);
        assertEquals(3, bookmark.verseId);
        // The bookmark button stays selected while the chosen verse has a bookmark, and that row
        // shows the bookmark icon.
        assertTrue(button.isSelected());
        assertEquals(View.VISIBLE, verses.getChildAt(2).findViewById(R.id.img_bookmark).getVisibility());

        // Verse 2 has no bookmark, so the button is deselected; back on verse 3 it is selected
        // again.
        verses.getChildAt(1).performClick();
        assertFalse(button.isSelected());
        verses.getChildAt(2).performClick();
        assertTrue(button.isSelected());

        // A second save on the same verse edits the existing entry instead of adding one.
        dialog = bookmarkDialog(main);
        assertEquals("Edit bookmark", shadowOf(dialog).getTitle().toString());
        assertEquals("Praise", this.<EditText>in(dialog, R.id.txtBookmarkTitle).getText().toString());
        this.<EditText>in(dialog, R.id.txtBookmarkNote).setText("second");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // The bookmarks preference holds a JSON object keyed by verse, and it still has exactly
        // one key.
        assertEquals(1, new JSONObject(AppUtils.getAppPreferences(main).getString("bookmarks", "")).length());
        assertEquals("second", AppUtils.getBookmark(main, "1-3").note);
        assertEquals("Bookmark updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareDialogCopiesOrSharesTheChosenParts() throws Exception {
        MainActivity main = Screens.main();
        // Verse 3 is chosen before sharing.
        Screens.verses(main).getChildAt(2).performClick();

        // Verse text and recitation audio, copied: the text is loaded in the background
        shareDialog(main, 0, 1).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Polls until the clipboard holds a clip.
        Screens.settle(clipboard::hasPrimaryClip);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is the Arabic words, then their translations, then the reference, then a
        // recitation line, with the link checked below.
        assertTrue(copied, copied.startsWith("ٱلرَّحْمَٰنِ | ٱلرَّحِيمِ\nthe Most Gracious | the Most Merciful\n[Al-Fatihah: 3]\nRecitation: "));
        assertTrue(copied, copied.endsWith("/audio/alafasy/001003.mp3\n\nLearn Quran"));

        // Tafsir audio only, shared through a chooser
        shareDialog(main, 3).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Sharing goes through a chooser that wraps the send intent.
        Intent chooser = Screens.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Without part 0 there is no verse text, so the message starts with an empty line before
        // the reference.
        assertTrue(shared, shared.startsWith("\n[Al-Fatihah: 3]\n\nTafsir: "));
        assertTrue(shared, shared.endsWith("/audio/english-tafsir/001003.mp3\n\nLearn Quran"));
    }

    @Test
    public void pinchScalesTheTextSizesWithinTheirBounds() throws Exception {
        MainActivity main = Screens.main();
        RecyclerView verses = Screens.verses(main);
        // The adapter's ReaderSettings, whose sizes the pinch changes directly.
        ReaderSettings config = ((VerseAdapter) verses.getAdapter()).config;
        float arabic = config.getArabicSize(), root = config.getRootWordSize();
        float translation = config.getTranslationSize(), bismillah = config.getBismillahSize();

        // Spreading from 200 to 400 is a factor of 2, which doubles each size.
        pinch(verses, 200, 400);
        assertEquals(2 * arabic, config.getArabicSize(), 0.01);
        assertEquals(2 * translation, config.getTranslationSize(), 0.01);
        Screens.settle();
        // After settling, the rebound row shows the doubled Arabic size.
        TextView word = ((ViewGroup) verses.getChildAt(0).findViewById(R.id.ll_w2w)).getChildAt(0).findViewById(R.id.arabic);
        assertEquals(2 * arabic, word.getTextSize(), 0.01);

        // Spreading from 200 to 1000 asks for five times the size, but the Arabic and bismillah
        // sizes stop at 100.
        pinch(verses, 200, 1000);
        assertEquals(100, config.getArabicSize(), 0.01);
        assertEquals(100, config.getBismillahSize(), 0.01);

        // Closing from 2000 to 200 shrinks by ten. The asserts expect every size to be clamped
        // back to its starting value.
        pinch(verses, 2000, 200);
        assertEquals(arabic, config.getArabicSize(), 0.01);
        assertEquals(root, config.getRootWordSize(), 0.01);
        assertEquals(translation, config.getTranslationSize(), 0.01);
        assertEquals(bismillah, config.getBismillahSize(), 0.01);
    }

    @Test
    public void theBismillahRowOfAReusedVerseRowSelectsNothing() throws Exception {
        MainActivity main = Screens.main();
        RecyclerView verses = Screens.verses(main);
        // Runs in both layouts: word by word and whole verse.
        for (boolean wordByWord : new boolean[] {true, false}) {
            prefs(main).putBoolean("pref_show_w2w", wordByWord).commit();
            openChapter(main, 114);
            // A verse row built at position 3 is reused as convertView for the bismillah at
            // position 0.
            View verseRow = verses.getAdapter().getView(3, null, verses);
            verses.getAdapter().getView(0, verseRow, verses).performClick();
            // A click on the reused row, which now shows the bismillah, stores -1 and not the
            // verse the row showed before.
            assertEquals(-1, storedVerse(main));
        }
    }

    @Test
    public void aRootQueryWithTheRootWordsHiddenStillShowsTheTranslation() throws Exception {
        MainActivity main = Screens.main();
        RecyclerView verses = Screens.verses(main);
        ((VerseAdapter) verses.getAdapter()).config.setQuery("\u0631 \u0628 \u0628");
        View row = verses.getAdapter().getView(1, null, verses);
        // The first word of verse 1, at row 1, still shows its translation.
        assertEquals(" All praise ", text(((ViewGroup) row.findViewById(R.id.ll_w2w)).getChildAt(0), R.id.translation));
    }

    @Test
    public void everyKallaOfAVerseGetsTheTypeface() {
        // The same word appears twice around another word, so both the first and the last
        // occurrence are checked.
        String kalla = "\u0643\u064E\u0644\u0651\u064E\u0627\u0653", text = kalla + " \u0644\u0627 " + kalla;
        TypefaceSpan typeface = new TypefaceSpan("sans-serif");
        SpannableString verse = AppUtils.highlightAllahSpans(text, new SpannableString(text), typeface);
        for (int start : new int[] {0, text.lastIndexOf(kalla)}) {
            // The span may be wrapped, so getUnderlying is used to recognise the TypefaceSpan that
            // was passed in.
            assertTrue("at " + start, Arrays.stream(verse.getSpans(start, start + kalla.length(), MetricAffectingSpan.class))
                    .anyMatch(span -> span.getUnderlying() == typeface));
        }
    }

    private static android.content.SharedPreferences.Editor prefs(Context context) {
        // Edits the default preferences that the adapter reads; callers must commit before
        // reloading a chapter.
        return AppUtils.getDefaultPreferences(context).edit();
    }

    private static int storedVerse(Context context) {
        // Gives 0 when no verse has been stored.
        return AppUtils.getDefaultPreferences(context).getInt("verseId", 0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The unchecked cast lets callers choose the view type at the call site.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T in(AlertDialog dialog, int id) {
        return (T) dialog.findViewById(id);
    }

    private static void assertSelectedRow(RecyclerView verses, int position) {
        // Settles first so the selection and scroll position are current.
        Screens.settle();
        for (int i = 0; i < verses.getChildCount(); i++) {
            // Child i shows position i plus the first visible position, e.g. with the first
            // visible position at 0, only child 3 may be selected for position 3.
            assertEquals("row " + i, i + verses.getFirstVisiblePosition() == position, verses.getChildAt(i).isSelected());
        }
    }

    /** Opens the drawer with the toolbar's button and taps the chapter, then waits for its verses. */
    static void openChapter(MainActivity main, int chapter) {
        RecyclerView verses = Screens.verses(main);
        // Remembers the current adapter. Loading a chapter installs a new one, and that swap is
        // what the wait below watches for.
        RecyclerView.Adapter loaded = verses.getAdapter();
        ViewGroup toolbar = main.findViewById(R.id.uq_toolbar);
        // Clicks every ImageButton child of the toolbar, which opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Screens.settle();
        RecyclerView chapters = main.findViewById(R.id.chapter_drawer);
        // Fails at once if the drawer did not open.
        assertTrue(chapters.isShown());
        chapters.getAdapter().getView(chapter - 1, null, chapters).performClick();
        // Waits for the adapter swap, then settles again so the rows are laid out.
        Screens.settle(() -> verses.getAdapter() != loaded);
        Screens.settle();
    }

    private static AlertDialog goTo(MainActivity main, String number) {
        main.findViewById(R.id.btnGotoVerse).performClick();
        // The field is filled straight away; the settle comes only after the button is pressed.
        AlertDialog dialog = Screens.dialog();
        ((EditText) dialog.findViewById(R.id.txtGotoVerse)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        return dialog;
    }

    private static AlertDialog bookmarkDialog(MainActivity main) {
        main.findViewById(R.id.btnBookmark).performClick();
        Screens.settle();
        return Screens.dialog();
    }

    private static AlertDialog shareDialog(MainActivity main, int... parts) {
        main.findViewById(R.id.btnShare).performClick();
        AlertDialog dialog = Screens.dialog();
        // Settles after fetching the dialog, so its list items exist before pick taps them.
        Screens.settle();
        for (int part : parts) {
            // Each index is one list entry, e.g. 0 is the verse text and 3 the tafsir audio in the
            // share test.
            Screens.pick(dialog.getListView(), part);
        }
        return dialog;
    }

    /**
     * Two fingers apart by from, then by to more than 200 ms later, up and down the list's middle:
     * the list takes the gesture over from the row once it moves, and its touch listener sees it.
     */
    private static void pinch(View view, float from, float to) {
        // Every event shares this down time; the later times are offsets from it in milliseconds.
        long start = SystemClock.uptimeMillis();
        touch(view, start, start, MotionEvent.ACTION_DOWN, from);
        // Second pointer down, with its index 1 shifted into the action's pointer-index bits.
        touch(view, start, start, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, from);
        for (int time = 10; time <= 30; time += 10) {
            // Moves use span times 1.2, so the fingers actually leave their down positions while
            // the ratio stays to/from, e.g. 480/240 = 2.
            touch(view, start, start + time, MotionEvent.ACTION_MOVE, from * 1.2f);
        }
        // The large step comes 300 ms after down.
        touch(view, start, start + 300, MotionEvent.ACTION_MOVE, to * 1.2f);
        // Lifts the second pointer first, then the first, mirroring the order they went down.
        touch(view, start, start + 310, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, to * 1.2f);
        touch(view, start, start + 320, MotionEvent.ACTION_UP, to * 1.2f);
    }

    private static void touch(View view, long down, long time, int action, float span) {
        // DOWN and UP carry one pointer; every other action, the pointer ones included, carries
        // two.
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = view.getWidth() / 2f;
            // Both pointers sit on the vertical centre line, a span apart. Pointer 0 is half a
            // span above the middle and pointer 1 half a span below, e.g. span 200 on a 1000-high
            // view gives y 400 and 600.
            coords[i].y = view.getHeight() / 2f + (i == 0 ? -span : span) / 2;
        }
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, device 0,
        // edge flags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
