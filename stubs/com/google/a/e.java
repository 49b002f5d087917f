// Stand-in for Gson under its shortened name: hands on to the real Gson, naming fields by @c.
package com.google.a;

import com.google.a.a.c;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class e {
    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> field.isAnnotationPresent(c.class) ? field.getAnnotation(c.class).a() : field.getName())
            .create();

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String a(Object source) {
        return gson.toJson(source);
    }
}
