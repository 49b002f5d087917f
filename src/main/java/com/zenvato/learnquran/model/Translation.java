package com.zenvato.learnquran.model;

import com.google.a.a.c;

/**
 * All fields can be null when ReaderSettings falls back to an empty instance.
 */
public class Translation {
    @c(a = "language") public String language;
    @c(a = "audioTranslation") public String audioTranslation;
    @c(a = "audioTafsir") public String audioTafsir;
}
