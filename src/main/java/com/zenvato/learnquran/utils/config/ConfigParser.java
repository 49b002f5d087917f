/*
 * Turns config text into the root ConfigNode. Text that is not a JSON object throws JSONException
 * straight to the caller, unlike the node getters.
 */
package com.zenvato.learnquran.utils.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads config text, a JSON object, into a ConfigNode.
 */
public class ConfigParser {

    public static ConfigNode parse(String json) throws JSONException {
        return new ConfigNode(new JSONObject(json));
    }
}
