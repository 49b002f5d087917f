// Stand-in for the usage kit's screen event: a category and an action.
package com.a.a.a;

public class ac {
    private String category, action;

    public ac a(String category) {
        this.category = category;
        return this;
    }

    public ac b(String action) {
        this.action = action;
        return this;
    }

    @Override
    public String toString() {
        return category + ": " + action;
    }
}
