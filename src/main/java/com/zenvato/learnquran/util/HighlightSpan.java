/*
 * Applies one typeface, fixed at construction, to a stretch of styled text. Because the class
 * extends MetricAffectingSpan, the layout measures the covered characters again with that
 * typeface.
 */
package com.zenvato.learnquran.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets its typeface on the text it covers, for both measuring and drawing.
 */
public class HighlightSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public HighlightSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Without this step the layout would size the text with the paint's old font and then draw
        // it with the new one, so glyphs and line breaks would not line up.
        tp.setTypeface(typeface);
    }
}
