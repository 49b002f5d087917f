/*
 * Holds the settings for one Snackbar and builds it on demand. build resolves the message from the
 * anchor view's context and, when error is set, tints the bar's own view dark red.
 */
package com.zenvato.learnquran.view;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Builds a Snackbar with a string resource as its text. An error bar gets a red background.
 */
public class MessageBar {

    private View view;
    private int messageRes;
    private int duration;
    private boolean error;

    public MessageBar(View view, int messageRes, int duration, boolean error) {
        this.view = view;
        this.messageRes = messageRes;
        this.duration = duration;
        this.error = error;
    }

    public Snackbar build() {
        // Snackbar.make searches upward from this view for a suitable parent, so the view must sit
        // in a hierarchy that has one.
        Snackbar snackbar = Snackbar.make(view, view.getContext().getString(messageRes), duration);

        if (error) {
            snackbar.getView().setBackgroundColor(view.getContext().getColor(android.R.color.holo_red_dark));
        }

        // The bar is only built here; the caller still has to call show().
        return snackbar;
    }
}
