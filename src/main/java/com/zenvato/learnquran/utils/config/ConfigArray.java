/*
 * Wraps an org.json JSONArray. Callers fill it with put, read it by index and turn it back into
 * JSON text with toString.
 */
package com.zenvato.learnquran.utils.config;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of config values. Text that is not a JSON array, such as the "{}" default, gives an
 * empty array.
 */
public class ConfigArray {

    private JSONArray array;

    public ConfigArray() {
        array = new JSONArray();
    }

    public ConfigArray(String json) {
        try {
            array = new JSONArray(json);
        } catch (JSONException ex) {
            array = new JSONArray();
        }
    }

    /**
     * Returns this so calls can chain: new ConfigArray().put(1).put("a") gives the text [1,"a"].
     */
    public ConfigArray put(Object value) {
        array.put(value);
        return this;
    }

    public int length() {
        return array.length();
    }

    /**
     * The element at index, whose toString() is its JSON; null when out of range.
     */
    public Object get(int index) {
        return array.opt(index);
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
