package com.zenvato.learnquran.model;

import com.google.a.a.c;

/**
 * ReaderSettings matches name case-insensitively; audioUrl starts recitation audio file names.
 */
public class Recitation {
    @c(a = "name") public String name;
    @c(a = "audio") public String audioUrl;
}
