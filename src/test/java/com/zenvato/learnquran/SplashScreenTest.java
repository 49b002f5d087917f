/*
 * Covers SplashScreen's start-up paths against StandInServer. These are the first download and
 * data preparation, later launches that download only when the server's config names a newer
 * database, the update panel, and the retry and cancel routes when the server or network is down.
 * Tests that change the config work on a copy of the sample folder in a TemporaryFolder and edit
 * its config text. Each test ends by checking which activity SplashScreen started and, where data
 * was written, the preferences and files it left.
 */
package com.zenvato.learnquran;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zenvato.learnquran.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void firstRunDownloadsPreparesAndAsksTheLanguage() throws Exception {
        StandInServer server = Screens.serve(Screens.SAMPLE);
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Screens.settle(Screens::showing);
            // The first dialog asks before downloading and states a size, hence the Kb check.
            // Accepting it starts the download and preparation, after which the language panel
            // appears.
            assertTrue(Screens.message(Screens.dialog()).contains("Kb"));
            Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.settle(() -> splash.findViewById(R.id.ll_language).getVisibility() == View.VISIBLE);
            splash.findViewById(R.id.btnLanguage).performClick();
            Screens.settle(() -> Screens.popupList() != null);
            ListView languages = Screens.popupList();
            assertEquals(2, languages.getAdapter().getCount());
            assertEquals("English", languages.getAdapter().getItem(0));
            assertEquals("Urdu", languages.getAdapter().getItem(1));
            // Picking row 1 chooses the second language and starts MainActivity at once, with no
            // further settle.
            Screens.pick(languages, 1);
            assertEquals(MainActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
        } finally {
            server.stop();
        }

        SharedPreferences app = AppUtils.getAppPreferences(RuntimeEnvironment.getApplication());
        // The defaults are chosen so that a missing key fails: first-run must be stored as false
        // and data-prepared as true.
        assertFalse(app.getBoolean("first-run", true));
        assertTrue(app.getBoolean("data-prepared", false));
        // Preparing the data must leave thirty files, p1 to p30, in the app's files directory.
        for (int part = 1; part <= 30; part++) {
            assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("p" + part).exists());
        }
        // root-words is stored as JSON text, and the check looks for one known root inside it.
        assertTrue(app.getString("root-words", "").contains("\u0631 \u0628 \u0628"));
        assertEquals("Urdu", AppUtils.getDefaultPreferences(RuntimeEnvironment.getApplication()).getString("pref_language", ""));
    }

    @Test
    public void laterRunDownloadsOnlyANewerDatabase() throws Exception {
        File folder = serverFolder();
        // The copy's config gets version 2 before the first run, so the first run downloads at
        // that version.
        edit(folder, "\"version\": 1", "\"version\": 2");
        Screens.firstRun(folder);
        StandInServer server = Screens.serve(folder);
        try {
            // With the config unchanged, the launch finds nothing newer: it finishes and starts
            // MainActivity without showing a dialog.
            SplashScreen same = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Screens.settle(() -> same.isFinishing());
            assertFalse(Screens.showing());
            assertEquals(MainActivity.class.getName(), Screens.nextStarted(same).getComponent().getClassName());

            // The config is raised to 3 on disk while the same server keeps running. The next
            // launch asks before downloading, and accepting leads to MainActivity and a stored
            // db-version of 3.
            edit(folder, "\"version\": 2", "\"version\": 3");
            SplashScreen newer = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Screens.settle(Screens::showing);
            Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.settle(() -> newer.isFinishing());
            assertEquals(MainActivity.class.getName(), Screens.nextStarted(newer).getComponent().getClassName());
        } finally {
            server.stop();
        }
        SharedPreferences app = AppUtils.getAppPreferences(RuntimeEnvironment.getApplication());
        assertEquals(3, app.getInt("db-version", 0));
        assertTrue(app.getBoolean("data-prepared", false));
    }

    @Test
    public void newerAppVersionShowsTheUpdateScreen() throws Exception {
        File folder = serverFolder();
        // Changing the config's version from 9 to 10 makes SplashScreen show its update panel
        // instead of a dialog. Cancel skips the update and starts MainActivity.
        edit(folder, "\"version\": 9", "\"version\": 10");
        StandInServer server = Screens.serve(folder);
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Screens.settle(() -> splash.findViewById(R.id.ll_update).getVisibility() == View.VISIBLE);
            assertFalse(Screens.showing());
            splash.findViewById(R.id.btnCancel).performClick();
            assertEquals(MainActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void firstRunWithTheServerDownRetriesFromTheErrorBar() throws Exception {
        // No server is running yet, so the first fetch fails and an error bar with a RETRY action
        // appears instead of a dialog.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Screens.settle(() -> button(splash, "RETRY") != null);
        assertFalse(Screens.showing());

        // Once the server is up, RETRY fetches the config again and the download dialog with its
        // size follows.
        StandInServer server = Screens.serve(Screens.SAMPLE);
        try {
            button(splash, "RETRY").performClick();
            Screens.settle(Screens::showing);
            assertTrue(Screens.message(Screens.dialog()).contains("Kb"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void laterRunWithTheServerDownOffersRetryOrCancel() throws Exception {
        // After a completed first run and with no server, the failure appears as a dialog with a
        // positive and a negative button rather than the RETRY bar. The negative button finishes
        // the splash and goes on to MainActivity with the data already stored.
        Screens.firstRun();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Screens.settle(Screens::showing);
        assertNull(button(splash, "RETRY"));
        assertNotNull(Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.settle(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void offlineFirstRunAsksToConnectAndOfflineLaterRunGoesStraightOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later; setting null makes the
        // device look offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Offline on a first run, the splash shows the download_data message and starts nothing.
        // Its neutral button dismisses the dialog.
        Screens.settle();
        assertEquals(context.getString(R.string.download_data), Screens.message(Screens.dialog()));
        assertNull(Screens.nextStarted(first));
        Screens.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.settle(() -> !Screens.showing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, a full first run stores the data. Offline again, the next launch
        // starts MainActivity already during setup(), without any settle.
        Screens.firstRun();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen later = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(later).getComponent().getClassName());
    }

    /** A copy of the sample server folder whose config a test may change. */
    private File serverFolder() throws Exception {
        // Copies each entry listed in the sample folder, under the same name, into a fresh
        // temporary folder.
        File folder = temp.newFolder();
        for (File file : Screens.SAMPLE.listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        return folder;
    }

    private static void edit(File folder, String from, String to) throws Exception {
        // The whole config file is read and rewritten, and String.replace changes every occurrence
        // of the given text.
        File config = new File(folder, "config");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
    }

    /** The shown button with the given text on the screen, such as an error bar's action. */
    private static Button button(SplashScreen splash, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects views whose text contains the given text, ignoring case. The
        // first match is cast to Button, so it must be one; null means no such view is shown yet.
        splash.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (Button) found.get(0);
    }
}
