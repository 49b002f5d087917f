package com.zenvato.learnquran;

import android.content.Intent;
import android.content.SharedPreferences;

import com.zenvato.learnquran.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void firstRunDownloadsPreparesAndAsksTheLanguage() throws Exception {
        Intent main = Screens.firstRun();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        SharedPreferences app = AppUtils.getAppPreferences(RuntimeEnvironment.getApplication());
        assertFalse(app.getBoolean("first-run", true));
        assertTrue(app.getBoolean("data-prepared", false));
        assertTrue(app.getString("root-words", "").contains("\u0631 \u0628 \u0628"));
        assertEquals("English", AppUtils.getDefaultPreferences(RuntimeEnvironment.getApplication()).getString("pref_language", ""));
    }
}
