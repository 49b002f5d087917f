/*
 * Gson-mapped chapter entry with id, English name and verses, all held as strings.
 */
package com.zenvato.learnquran.model;

import com.google.gson.annotations.SerializedName;

public class Chapter {
    @SerializedName("id") public String id;
    @SerializedName("english") public String english;
    @SerializedName("verses") public String verses;
}
