// Stand-in for the usage kit's content event: the content's name and type.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String name, type;

    public ContentViewEvent putContentName(String name) {
        this.name = name;
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return name + ": " + type;
    }
}
