// Stand-in for the usage reporting kit: it records and logs each event and sends nothing.
package com.a.a.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private static a_2 instance = new a_2();
    public final List<Object> events = new ArrayList<>();

    public a_2() {
        instance = this;
    }

    public static a_2 c() {
        return instance;
    }

    public void a(Object event) {
        events.add(event);
        Log.i("usage", event.toString());
    }
}
