/*
 * Gson-mapped recitation entry: a name and an audio string.
 */
package com.zenvato.learnquran.model;

import com.google.gson.annotations.SerializedName;

public class Recitation {
    @SerializedName("name") public String name;
    @SerializedName("audio") public String audioUrl;
}
