/*
 * Starts the app from its package's launch intent and watches it under Robolectric. The start loop
 * drains the main looper, follows any activity that was started, and snapshots the visible windows
 * through describe and collect. It stops once the snapshot has stayed unchanged for 3 seconds or
 * the overall limit has passed, then prints the last snapshot.
 */
package com.zenvato.learnquran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, run as `mvn -q test -Dtest=AppLauncher`: Robolectric launches the manifest's launcher
 * activity as Android would, runs the main looper until the screen settles, follows the activities
 * it starts, and prints the activity on screen with the texts of its windows (dialogs included).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        // Starts empty, so the first snapshot always counts as a change and restarts the settle
        // clock.
        String screen = "";
        long settledSince = System.currentTimeMillis();
        // The overall cap is 30 seconds unless the launcher.seconds system property overrides it;
        // e.g. -Dlauncher.seconds=10 ends the run after 10 s.
        long end = settledSince + Long.getLong("launcher.seconds", 30) * 1000;

        // Ends when 3000 ms pass with no new snapshot, e.g. a screen that stops changing at second
        // 2 ends the loop near second 5.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - settledSince < 3000) {
            shadowOf(context.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only intents naming a component are followed; an implicit intent leaves the current
            // activity in place.
            if (next != null && next.getComponent() != null) {
                activity = launch(next);
            }
            String now = describe(activity);
            if (!now.equals(screen)) {
                screen = now;
                settledSince = System.currentTimeMillis();
            }
            // Lets real time pass, so work running off the main thread can post its results before
            // the next idle.
            Thread.sleep(50);
        }
        System.out.println(screen);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the component; a class that is not an Activity fails asSubclass
        // with a ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String describe(Activity activity) {
        StringBuilder text = new StringBuilder("On screen: " + activity.getClass().getSimpleName() + "\n");
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        int window = 0;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Hidden roots are skipped, so window numbers count only the visible windows.
            if (root.isShown()) {
                StringBuilder texts = new StringBuilder();
                collect(root, texts);
                text.append("  window ").append(++window).append(":").append(texts).append("\n");
            }
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            // An empty EditText reports its hint instead, so empty fields still show what they ask
            // for.
            if (shown.length() == 0 && view instanceof EditText) {
                shown = ((EditText) view).getHint();
            }
            // The hint can be null, and empty texts add nothing.
            if (shown != null && shown.length() > 0) {
                texts.append("\n    ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
