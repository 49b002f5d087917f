/*
 * Gson-mapped translation entry: a language name plus translation and tafsir audio strings.
 */
package com.zenvato.learnquran.model;

import com.google.gson.annotations.SerializedName;

public class Translation {
    @SerializedName("language") public String language;
    @SerializedName("audioTranslation") public String audioTranslation;
    @SerializedName("audioTafsir") public String audioTafsir;
}
