// Stand-in for the usage kit's content event: a category and an action.
package com.a.a.a;

public class k {
    private String category, action;

    public k a(String category) {
        this.category = category;
        return this;
    }

    public k b(String action) {
        this.action = action;
        return this;
    }

    @Override
    public String toString() {
        return category + ": " + action;
    }
}
