/*
 * Checks the settings screen and the about screen. The settings tests first run the launch through
 * Screens.firstRun, so the translation and recitation lists have stored data. They then work the
 * preferences by tapping their rows in the fragment's list, and check how the choices reach
 * dialogs, preference titles, stored values, and the Quran and bookmarks tabs of MainActivity. The
 * about test only builds AboutActivity and reads its views and asset page.
 */
package com.zenvato.learnquran;

import android.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvato.learnquran.adapter.VerseAdapter;
import com.zenvato.learnquran.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    private static SettingsFragment settings() {
        // The fragment is looked up in android.R.id.content, and the cast fails if some other
        // fragment sits there.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingsFragment settings, String key) {
        // Rows are matched by identity with the Preference object the fragment returns for the
        // key. A key with no matching row fails the test, with the key as the message.
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == settings.findPreference(key)) {
                Screens.pick(list, i);
                return;
            }
        }
        fail(key);
    }

    private static void choose(SettingsFragment settings, String key, int position) {
        // A ListPreference opens a dialog of choices. The helper waits for it, picks the row, then
        // waits until the dialog is gone so the new value is in place before the caller checks.
        tap(settings, key);
        Screens.settle(Screens::showing);
        Screens.pick(Screens.dialog().getListView(), position);
        Screens.settle(() -> !Screens.showing());
    }

    /** The first word of the Quran tab's first verse. */
    private static View word(MainActivity main) {
        // Built from the adapter at position 0 rather than taken from the screen, so it reflects
        // the adapter's current config even when no row is laid out.
        View verse = Screens.verses(main).getAdapter().getView(0, null, Screens.verses(main));
        return ((ViewGroup) verse.findViewById(R.id.ll_w2w)).getChildAt(0);
    }

    @Test
    public void translationAndRecitationListsHoldTheStoredOnesAndTitlesFollowTheChoice() throws Exception {
        Screens.firstRun();
        SettingsFragment settings = settings();
        ListPreference language = (ListPreference) settings.findPreference("pref_language");
        ListPreference recitation = (ListPreference) settings.findPreference("pref_recitation");
        // Both lists hold the entries stored by the first run and start on their first entry. Each
        // title carries the current entry after a prefix.
        assertArrayEquals(new CharSequence[]{"English", "Urdu"}, language.getEntries());
        assertArrayEquals(new CharSequence[]{"Alafasy", "Husary"}, recitation.getEntries());
        assertEquals("Translation: English", language.getTitle());
        assertEquals("Recitation: Alafasy", recitation.getTitle());

        choose(settings, "pref_language", 1);
        choose(settings, "pref_recitation", 1);
        assertEquals("Translation: Urdu", language.getTitle());
        assertEquals("Recitation: Husary", recitation.getTitle());
        // The preference stores the entry text itself, so picking row 1 saves Urdu.
        assertEquals("Urdu", AppUtils.getDefaultPreferences(settings.getActivity()).getString("pref_language", ""));
    }

    @Test
    public void displaySwitchesChangeTheQuranTabAndClearingEmptiesTheBookmarksTab() throws Exception {
        Screens.firstRun();
        Screens.bindablePlayer();
        // The controller is kept so the same MainActivity can be paused, stopped and restarted
        // around the settings screen. The RecyclerViews fetched earlier are therefore still the
        // ones checked afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Screens.settle(() -> Screens.verses(main).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, word(main).findViewById(R.id.root_word).getVisibility());
        assertEquals(View.VISIBLE, word(main).findViewById(R.id.translation).getVisibility());
        // The value under key 1-2 is the JSON text of an object, nested as a string. commit()
        // writes it before the bookmarks tab reads it.
        AppUtils.getAppPreferences(main).edit().putString("bookmarks", new JSONObject().put("1-2",
                new JSONObject().put("chapterId", 1).put("verseId", 2).put("title", "Praise").toString()).toString()).commit();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        // Tab index 2 is the bookmarks tab, and settle() gives its list time to lay out its single
        // row.
        Screens.settle();
        RecyclerView bookmarks = main.findViewById(R.id.bookmark_list);
        assertEquals(1, bookmarks.getChildCount());

        controller.pause().stop();
        SettingsFragment settings = settings();
        // Each tap toggles a switch: root words from hidden to shown, and translation from shown
        // to hidden. The clear row empties the stored bookmarks and shows a toast.
        tap(settings, "pref_show_rootwords");
        tap(settings, "pref_show_translation");
        tap(settings, "pref_bookmarks_clear");
        assertEquals("Bookmarks cleared", ShadowToast.getTextOfLatestToast());
        // After the restart, the test waits until the adapter's config reports root words shown
        // before it builds a row from it.
        controller.restart().resume();

        Screens.settle(() -> ((VerseAdapter) Screens.verses(main).getAdapter()).config.shouldShowRootWords());
        TextView root = word(main).findViewById(R.id.root_word);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("س م و", root.getText().toString());
        assertEquals(View.GONE, word(main).findViewById(R.id.translation).getVisibility());
        // A further pause gives the bookmarks list time to drop its row after the resume.
        Screens.settle();
        assertEquals(0, bookmarks.getChildCount());
    }

    @Test
    public void aboutShowsTheTitleVersionAndAboutPage() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The title and version text are read from the views as shown. The shadow WebView only
        // records the URL it was asked to load, so the page's text is checked by opening the asset
        // directly.
        assertEquals("Learn Quran", ((TextView) about.findViewById(R.id.app_title)).getText().toString());
        assertEquals("Version: 1.1.2 (9)", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        WebView page = about.findViewById(R.id.wv_about);
        assertEquals("file:///android_asset/web/about.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(about.getAssets().open("web/about.html").readAllBytes(), "UTF-8").contains("About Learn Quran"));
    }
}
