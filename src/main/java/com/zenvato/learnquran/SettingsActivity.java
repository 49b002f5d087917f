/*
 * Builds the settings screen from a new SettingsFragment every time the activity is created.
 */
package com.zenvato.learnquran;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SettingsFragment as the whole screen.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace removes any fragment that super.onCreate restored into the content view, so
        // recreating the activity never stacks two copies.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
