/*
 * Gson-mapped record of one bookmark: title, UTC time, list view position, chapter and verse ids,
 * and a free note.
 */
package com.zenvato.learnquran.model;

import com.google.gson.annotations.SerializedName;

public class Bookmark {
    @SerializedName("title") public String title;
    @SerializedName("utc") public long utcTime;
    @SerializedName("viewPosition") public int viewPosition;
    @SerializedName("chapterId") public int chapterId;
    @SerializedName("verseId") public int verseId;
    @SerializedName("note") public String note;
}
