// Stand-in for the usage kit's share event: what was shared and how.
package com.crashlytics.android.answers;

public class ShareEvent {
    private String name, method;

    public ShareEvent putContentName(String name) {
        this.name = name;
        return this;
    }

    public ShareEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public String toString() {
        return name + ": " + method;
    }
}
