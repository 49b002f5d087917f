/*
 * Shared helpers for the Robolectric tests: serving the sample data from StandInServer, running
 * the main looper until background work lands, finding dialogs and popup lists, and the first
 * launch through SplashScreen. firstRun must come before MainActivity is built, because it leaves
 * the downloaded and prepared data the main screen reads. bindablePlayer must register its binder
 * before MainActivity binds. main() chains these in that order and then waits for the Quran tab's
 * verses.
 */
package com.zenvato.learnquran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests share: the stand-in server, running the main looper while background tasks
 * finish, the first run through SplashScreen, and the host's part of binding PlayerService.
 */
class Screens {
    /**
     * A relative path, so it resolves against the directory the tests run from.
     */
    static final File SAMPLE = new File("stubs/server/sample");
    /** The PlayerService that main() handed to the host to bind. */
    static PlayerService player;

    /** The server runs where the app's config URL points. */
    static StandInServer serve(File folder) throws Exception {
        // Uri.getPort gives -1 when the URL names no port, so url_config must carry an explicit
        // port for the server to listen where the app connects.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_config)).getPort();
        return StandInServer.start(port, folder);
    }

    /** Runs the main looper until done holds, as the app's AsyncTasks finish on their threads. */
    static void settle(BooleanSupplier done) {
        // Each round idles the main looper so posted results run, tests the condition, then sleeps
        // 20 ms so worker threads can progress. The condition is only tested after an idle, so
        // work already queued always runs first. Once 20 s have passed, the test fails with
        // "screen did not settle".
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("screen did not settle", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    static void settle() {
        // Waits about 300 ms with the looper running. This serves checks that something did not
        // happen, such as a popup not opening.
        long end = System.currentTimeMillis() + 300;
        settle(() -> System.currentTimeMillis() > end);
    }

    static AlertDialog dialog() {
        // The result is cast to AlertDialog, so the latest dialog must be one; it is null before
        // any dialog was shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static boolean showing() {
        // Returns false both when no dialog was ever shown and when the latest one was dismissed.
        return dialog() != null && dialog().isShowing();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The list of the popup window on screen (a ListPopupWindow). */
    static ListView popupList() {
        // Scans every window root and takes the first shown one whose class name contains Popup.
        // It returns the first ListView found depth-first inside it, or null when no such window
        // is on screen.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.isShown() && root.getClass().getName().contains("Popup")) {
                return find(root, ListView.class);
            }
        }
        return null;
    }

    static void pick(ListView list, int position) {
        // Builds a fresh row view for the position and passes the position as the row id too, so
        // listeners see an id equal to the position rather than the adapter's getItemId.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is tested before its children, and the first
        // match wins. The result is null when nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The first run as a user makes it: SplashScreen fetches the config, Download, the data is
     * prepared, and the first language of the picker is chosen. Returns the started MainActivity
     * intent.
     */
    static Intent firstRun() throws Exception {
        return firstRun(SAMPLE);
    }

    static Intent firstRun(File folder) throws Exception {
        // The server is stopped in finally, so a failed step still frees the port for the next
        // test. The steps are: wait for the download dialog and accept it, wait for the language
        // panel, then open the language popup and pick its first row. The MainActivity start
        // intent is returned, not launched.
        StandInServer server = serve(folder);
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            settle(Screens::showing);
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle(() -> splash.findViewById(R.id.ll_language).getVisibility() == View.VISIBLE);
            splash.findViewById(R.id.btnLanguage).performClick();
            settle(() -> popupList() != null);
            pick(popupList(), 0);
            return nextStarted(splash);
        } finally {
            server.stop();
        }
    }

    /**
     * Android binds PlayerService by creating it and handing its binder over; Robolectric's host
     * needs that binder given to it.
     */
    static PlayerService bindablePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlayerService.class);
        PlayerService service = Robolectric.buildService(PlayerService.class, intent).create().get();
        // The shadow application answers a bindService for PlayerService's component with this
        // service's own binder, so a later bind from MainActivity connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(intent));
        return service;
    }

    /** The main screen after the first run, with its Quran tab's verses loaded. */
    static MainActivity main() throws Exception {
        firstRun();
        // Kept in the static field so tests can reach the same PlayerService that MainActivity
        // binds to.
        player = bindablePlayer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns before the verses load in the background, so this waits until the
        // RecyclerView's adapter has items.
        settle(() -> verses(main).getAdapter().getItemCount() > 0);
        return main;
    }

    static android.support.v7.widget.RecyclerView verses(MainActivity main) {
        return main.findViewById(R.id.rv_quran);
    }
}
