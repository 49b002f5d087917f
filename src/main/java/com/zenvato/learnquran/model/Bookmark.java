package com.zenvato.learnquran.model;

import com.google.a.a.c;

/**
 * getBookmark reads these from the "bookmarks" preference, keyed by verse reference.
 */
public class Bookmark {
    @c(a = "title") public String title;
    @c(a = "utc") public long utcTime;
    @c(a = "viewPosition") public int viewPosition;
    @c(a = "chapterId") public int chapterId;
    @c(a = "verseId") public int verseId;
    @c(a = "note") public String note;
}
