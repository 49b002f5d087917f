// Stand-in for the usage kit's named event with attributes.
package com.a.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class l {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public l(String name) {
        this.name = name;
    }

    public l a(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
