/*
 * Holds the reader's position, display toggles, text sizes and chosen translation and recitation,
 * all loaded once in the constructor from the default preferences and the app preferences file.
 * Chapter and verse are written back to the default preferences when set, while the toggles and
 * sizes live only in memory. Translation and recitation are picked by matching a preferred name
 * against the JSON arrays kept in the app preferences, and fall back to empty objects on any
 * failure. AppUtils.getAudioFileName reads chapter, verse, translation, recitation and tajweed
 * from an instance to build audio file names.
 */
package com.zenvato.learnquran.model;

import android.content.Context;

import com.zenvato.learnquran.R;
import com.zenvato.learnquran.util.AppUtils;
import com.jayway.jsonpath.JsonPath;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderSettings {

    private Context context;
    private int chapter;
    /**
     * Holds an Integer for a numbered verse, but setVerse accepts any object; getVerse works only
     * while it holds an Integer, and getVerseIndex returns -1 otherwise.
     */
    private Object verse;
    private String query;
    /**
     * Starts true and nothing in this class changes it.
     */
    private boolean enabled = true;

    private boolean showRootWords;
    private boolean showWordByWord;
    private boolean showTranslation;

    /**
     * Lower bounds for the scale methods, set to the starting dimension sizes, so text can grow
     * from where it began but never shrink below it.
     */
    private float minArabicSize;
    private float minRootWordSize;
    private float minTranslationSize;
    private float minBismillahSize;

    /**
     * Upper bound shared by all four scale methods, compared directly against the pixel sizes that
     * getDimension returns.
     */
    private float maxTextSize = 100;

    private float arabicSize;
    private float rootWordSize;
    private float translationSize;
    private float bismillahSize;

    private String tajweed;

    private Translation translation;
    private Recitation recitation;

    public ReaderSettings(Context context) {
        this.context = context;
        chapter = AppUtils.getDefaultPreferences(context).getInt("chapterId", 1);
        verse = AppUtils.getDefaultPreferences(context).getInt("verseId", 0);
        showTranslation = AppUtils.getDefaultPreferences(context).getBoolean("pref_show_translation", true);
        showRootWords = AppUtils.getDefaultPreferences(context).getBoolean("pref_show_rootwords", false);
        showWordByWord = AppUtils.getDefaultPreferences(context).getBoolean("pref_show_w2w", true);

        minArabicSize = arabicSize = context.getResources().getDimension(R.dimen.text_size_arabic);
        minRootWordSize = rootWordSize = context.getResources().getDimension(R.dimen.text_size_root_word);
        minTranslationSize = translationSize = context.getResources().getDimension(R.dimen.text_size_translation);
        minBismillahSize = bismillahSize = context.getResources().getDimension(R.dimen.text_size_bismillah);

        tajweed = AppUtils.getAppPreferences(context).getString("tajweed", "");

        try {
            // getDefaultTranslation is evaluated even when the preference exists, so a null
            // default throws here and lands in the catch, leaving an empty Translation.
            String prefTranslation = AppUtils.getDefaultPreferences(context).getString("pref_language", AppUtils.getDefaultTranslation(context).language);
            // With nothing stored, the default "{}" is not a JSON array, so parsing throws and the
            // fallback in the catch applies.
            JSONArray json = new JSONArray(AppUtils.getAppPreferences(this.context).getString("translations", "{}"));
            // Builds a case-insensitive regex filter on language; parentheses are escaped so a
            // name containing them matches them literally rather than as a regex group.
            String jsonPath = "$[?(@.language =~ /" + prefTranslation.replace("(", "\\(").replace(")", "\\)") + "/i)]";
            JSONArray matches = new JSONArray(JsonPath.read(json.toString(), jsonPath).toString());
            // First match wins; with no match getJSONObject(0) throws and the catch supplies an
            // empty Translation.
            JSONObject selectedTranslation = matches.getJSONObject(0);

            translation = new Gson().fromJson(selectedTranslation.toString(), Translation.class);
        } catch (Exception ex) {
            translation = new Translation();
        }

        try {
            String prefRecitation = AppUtils.getDefaultPreferences(context).getString("pref_recitation", AppUtils.getDefaultRecitation(context).name);
            // A stored empty string is treated the same as a missing preference.
            prefRecitation = prefRecitation.isEmpty() ? AppUtils.getDefaultRecitation(context).name : prefRecitation;

            JSONArray json = new JSONArray(AppUtils.getAppPreferences(this.context).getString("recitations", "{}"));
            // Same filter as for translations, applied to the recitation name.
            String jsonPath = "$[?(@.name =~ /" + prefRecitation.replace("(", "\\(").replace(")", "\\)") + "/i)]";
            JSONArray matches = new JSONArray(JsonPath.read(json.toString(), jsonPath).toString());
            JSONObject selectedRecitation = matches.getJSONObject(0);

            recitation = new Gson().fromJson(selectedRecitation.toString(), Recitation.class);
        } catch (Exception ex) {
            recitation = new Recitation();
        }
    }

    public int getChapter() {
        return chapter;
    }

    /**
     * Multiplies, then clamps to the range from minArabicSize to maxTextSize: with size 40 and min
     * 40, scaling by 3 gives 120 and clamps to 100, while scaling by 0.5 gives 20 and clamps back
     * to 40.
     */
    public void scaleArabicSize(float multiplicand) {
        arabicSize *= multiplicand;
        arabicSize = Math.max(minArabicSize, Math.min(arabicSize, maxTextSize));
    }

    public void setChapter(int chapter) {
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // a later instance's constructor reads this value back as its starting chapter.
        AppUtils.getDefaultPreferences(context).edit().putInt("chapterId", chapter).apply();
        this.chapter = chapter;
    }

    public void setVerse(Object verse) {
        // Only Integer values are persisted; any other object is held in memory alone.
        if (verse instanceof Integer)
            AppUtils.getDefaultPreferences(context).edit().putInt("verseId", (int) verse).apply();

        this.verse = verse;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setShowRootWords(boolean showRootWords) {
        this.showRootWords = showRootWords;
    }

    /**
     * Throws ClassCastException while verse holds a non-Integer object.
     */
    public int getVerse() {
        return (int) verse;
    }

    /**
     * Same multiply-then-clamp as scaleArabicSize, between minRootWordSize and maxTextSize.
     */
    public void scaleRootWordSize(float multiplicand) {
        rootWordSize *= multiplicand;
        rootWordSize = Math.max(minRootWordSize, Math.min(rootWordSize, maxTextSize));
    }

    public void setShowWordByWord(boolean showWordByWord) {
        this.showWordByWord = showWordByWord;
    }

    public Translation getTranslation() {
        return translation;
    }

    /**
     * Same multiply-then-clamp, between minTranslationSize and maxTextSize.
     */
    public void scaleTranslationSize(float multiplicand) {
        translationSize *= multiplicand;
        translationSize = Math.max(minTranslationSize, Math.min(translationSize, maxTextSize));
    }

    public Recitation getRecitation() {
        return recitation;
    }

    /**
     * Same multiply-then-clamp, between minBismillahSize and maxTextSize.
     */
    public void scaleBismillahSize(float multiplicand) {
        bismillahSize *= multiplicand;
        bismillahSize = Math.max(minBismillahSize, Math.min(bismillahSize, maxTextSize));
    }

    public String getTajweed() {
        return tajweed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Translation and root words are shown only while word-by-word is on.
     */
    public boolean shouldShowTranslation() {
        return showTranslation && showWordByWord;
    }

    public boolean shouldShowRootWords() {
        return showRootWords && showWordByWord;
    }

    /**
     * True only when word-by-word is on and at least one of root words or translation is on, so
     * word-by-word with both off shows nothing.
     */
    public boolean shouldShowWordByWord() {
        return showWordByWord && (showRootWords || showTranslation);
    }

    /**
     * Chapters 1 and 9 report no separate Bismillah; every other chapter number does.
     */
    public boolean hasBismillah() {
        return chapter != 9 && chapter != 1;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Returns -1 for a non-Integer verse or a verse number of 0 or less. With a Bismillah the
     * verse number is used as is, otherwise it drops by one: verse 5 gives 5 in chapter 2 and 4 in
     * chapter 1.
     */
    public int getVerseIndex() {
        if (verse instanceof Integer) {
            return getVerse() <= 0 ? -1 : hasBismillah() ? getVerse() : getVerse() - 1;
        }

        return -1;
    }

    public float getArabicSize() {
        return arabicSize;
    }

    public float getRootWordSize() {
        return rootWordSize;
    }

    public float getTranslationSize() {
        return translationSize;
    }

    public float getBismillahSize() {
        return bismillahSize;
    }
}
