// Stand-in for the usage reporting kit: it records and logs each event and sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static Answers instance = new Answers();
    public final List<Object> events = new ArrayList<>();

    public Answers() {
        instance = this;
    }

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logShare(ShareEvent event) {
        log(event);
    }

    private void log(Object event) {
        events.add(event);
        Log.i("usage", event.toString());
    }
}
