/*
 * A read-only view over one JSONObject, reached through ConfigParser.parse and then nested getNode
 * calls. Each strict getter turns org.json's checked JSONException into an unchecked
 * IllegalArgumentException with the original as its cause, so callers need no try blocks. Arrays
 * come out as new ConfigArray objects built by serializing the stored array and parsing it again,
 * so changing a returned array never reaches the node.
 */
package com.zenvato.learnquran.utils.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON object of the config. The get methods throw an IllegalArgumentException when the key is
 * missing or holds another type.
 */
public class ConfigNode {

    private JSONObject object;

    /**
     * Package-private, so nodes come only from ConfigParser or from another node's getNode.
     */
    ConfigNode(JSONObject object) {
        this.object = object;
    }

    public ConfigNode getNode(String key) {
        try {
            // The child node shares the nested JSONObject and does not copy it.
            return new ConfigNode(object.getJSONObject(key));
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public int getInt(String key) {
        try {
            return object.getInt(key);
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public String getString(String key) {
        try {
            return object.getString(key);
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public ConfigArray getArray(String key) {
        try {
            // Writing the array to text and parsing it back gives the caller an independent copy.
            return new ConfigArray(object.getJSONArray(key).toString());
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Null when the key is missing or its value is not an array.
     */
    public ConfigArray optArray(String key) {
        JSONArray array = object.optJSONArray(key);
        // Unlike getArray, this reports absence as null rather than throwing, so callers must
        // check the result before using it.
        return array == null ? null : new ConfigArray(array.toString());
    }

    /**
     * The raw value (a JSONObject, JSONArray, String, number or boolean), or null when missing.
     */
    public Object opt(String key) {
        return object.opt(key);
    }
}
