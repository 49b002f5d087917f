/*
 * Builds the settings screen. It fills the translation and recitation lists from stored data,
 * shows each current choice in its title, and offers a button that clears bookmarks. It registers
 * for preference changes in onResume and unregisters in onPause. While registered, each change to
 * either list rewrites that list's title.
 */
package com.zenvato.learnquran;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.zenvato.learnquran.model.ReaderSettings;
import com.zenvato.learnquran.model.Recitation;
import com.zenvato.learnquran.util.AppUtils;
import com.zenvato.learnquran.utils.config.ConfigArray;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // settings supplies the values preselected below. In both lists the entries double as
        // entry values, so the stored preference is the displayed name itself.
        ReaderSettings settings = new ReaderSettings(getActivity().getApplicationContext());

        // Load the preferences from XML
        addPreferencesFromResource(R.xml.settings_preferences);

        // Default Translation
        List<String> languages = AppUtils.getTranslationLanguages(getActivity().getApplicationContext());
        ((ListPreference) findPreference("pref_language")).setEntries(languages.toArray(new String[languages.size()]));
        ((ListPreference) findPreference("pref_language")).setEntryValues(languages.toArray(new String[languages.size()]));
        ((ListPreference) findPreference("pref_language")).setValue(settings.getTranslation().language);
        findPreference("pref_language").setTitle(getString(R.string.pref_language_title, settings.getTranslation().language));

        // Default Recitation
        ConfigArray recitationArray = new ConfigArray(AppUtils.getAppPreferences(getActivity().getApplicationContext())
                .getString("recitations", "{}"));
        // Recitation names come from the JSON held under "recitations" in app preferences, with
        // "{}" when it is absent. Gson parses each element into a Recitation only to read its
        // name.
        ArrayList<String> recitationsNames = new ArrayList<>();
        for (int i = 0; i < recitationArray.length(); ++i)
            recitationsNames.add(new Gson().fromJson(recitationArray.get(i).toString(), Recitation.class).name);
        // Entries and values are set from this one sorted list, so their positions stay aligned.
        Collections.sort(recitationsNames);

        String selectedRecitation = settings.getRecitation().name;
        ((ListPreference) findPreference("pref_recitation")).setEntries(recitationsNames.toArray(new String[recitationsNames.size()]));
        ((ListPreference) findPreference("pref_recitation")).setEntryValues(recitationsNames.toArray(new String[recitationsNames.size()]));
        ((ListPreference) findPreference("pref_recitation")).setValue(selectedRecitation);
        // The title shows the current recitation through the pref_recitation_title format string.
        findPreference("pref_recitation").setTitle(getString(R.string.pref_recitation_title, selectedRecitation));

        findPreference("pref_bookmarks_clear").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Removes only the "bookmarks" key from the app preferences; apply() writes it
                // asynchronously.
                AppUtils.getAppPreferences(getActivity().getApplicationContext()).edit()
                        .remove("bookmarks")
                        .apply();

                Toast.makeText(getActivity().getApplicationContext(), R.string.clear_bookmark, Toast.LENGTH_SHORT).show();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no change callbacks reach the fragment while
        // it is paused.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Keys other than the two lists are ignored.
        switch (key) {
            case "pref_language":
                // The new title reads the value from AppUtils.getDefaultPreferences and falls back
                // to the default translation's language when the key is absent.
                findPreference("pref_language").setTitle(getString(R.string.pref_language_title,
                        AppUtils.getDefaultPreferences(getActivity().getApplicationContext()).getString(key, AppUtils.getDefaultTranslation(getActivity().getApplicationContext()).language)));
                break;
            case "pref_recitation":
                // Same for recitation, falling back to the default recitation's name.
                findPreference("pref_recitation").setTitle(getString(R.string.pref_recitation_title,
                        AppUtils.getDefaultPreferences(getActivity().getApplicationContext()).getString(key, AppUtils.getDefaultRecitation(getActivity().getApplicationContext()).name)));
                break;
            default:
                break;
        }
    }
}
