package com.zenvato.learnquran.model;

import com.google.a.a.c;

/**
 * AppUtils.getChapter takes this from the "Chapters" array in controls_data.
 */
public class Chapter {
    @c(a = "id") public String id;
    @c(a = "english") public String english;
    @c(a = "verses") public String verses;
}
