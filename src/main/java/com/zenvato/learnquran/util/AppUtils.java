/*
 * Static helpers used across the app: reading the two preference stores, picking translations,
 * recitations and chapter data out of JSON with JsonPath and Gson, formatting verse numbers, file
 * sizes and audio file names, styling Arabic text with spans, unzipping downloads, checking
 * connectivity, loading bundled fonts and sending usage events. Translations, recitations,
 * bookmarks and tajweed are read from getAppPreferences, while the usage gate and ReaderSettings
 * positions use getDefaultPreferences. Chapter data comes from the bundled controls_data raw
 * resource. The only state is the two connectivity flags, which isNetworkAvailable overwrites on
 * each call.
 */
package com.zenvato.learnquran.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.zenvato.learnquran.R;
import com.zenvato.learnquran.model.Bookmark;
import com.zenvato.learnquran.model.Chapter;
import com.zenvato.learnquran.model.ReaderSettings;
import com.zenvato.learnquran.model.Recitation;
import com.zenvato.learnquran.model.Translation;
import com.zenvato.learnquran.utils.config.ConfigArray;
import com.jayway.jsonpath.JsonPath;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.fabric.sdk.android.Fabric;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Last result of isNetworkAvailable by network type; both flags are reset before each check.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;

    /**
     * text must hold the same characters as spannableString, since match offsets from text index
     * the spans. A span object covers one range only, so each match gets typefaceSpan wrapped anew.
     */
    public static SpannableString highlightAllahSpans(String text, SpannableString spannableString, TypefaceSpan typefaceSpan) {
        // A fixed run of code points; each occurrence in text receives both spans below.
        Pattern pattern = Pattern.compile("\\u0643\\u064E\\u0644\\u0651\\u064E\\u0627\\u0653");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            // CharacterStyle.wrap makes a new span object per match, because setting the same
            // typefaceSpan again would move its single range rather than add another.
            spannableString.setSpan(CharacterStyle.wrap(typefaceSpan), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // TextPaint.ascent() is negative, so subtracting a fifth of it raises baselineShift
            // and draws the match lower: an ascent of -50 adds 10 pixels of shift.
            MetricAffectingSpan baselineSpan = new MetricAffectingSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.baselineShift -= (int) (tp.ascent() * 0.2);
                }

                // Applying the same shift while measuring keeps the line's measured height in step
                // with the drawn position.
                @Override
                public void updateMeasureState(TextPaint tp) {
                    tp.baselineShift -= (int) (tp.ascent() * 0.2);
                }
            };

            spannableString.setSpan(baselineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    public static Spanned toSpanned(String str) {
        Spanned result;
        // Both branches parse in legacy mode; the one-argument form serves releases before API 24,
        // where the flag overload does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            result = Html.fromHtml(str);
        } else {
            result = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        }

        return result;
    }

    public static Bookmark getBookmark(Context context, String verseRef) {
        try {
            // Bookmarks are one JSON object keyed by formatVerseRef strings such as "2-255", each
            // value holding one bookmark's JSON; null comes back when the key is absent, nothing
            // is stored, or parsing fails.
            JSONObject json = new JSONObject(AppUtils.getAppPreferences(context).getString("bookmarks", "{}"));

            if (json.length() > 0 && json.has(verseRef)) {
                return new Gson().fromJson(json.getString(verseRef), Bookmark.class);
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * chapterNumber is a zero-based index into the "Chapters" array of controls_data;
     * getChapterEnglishName converts from 1-based chapter numbers.
     */
    public static Chapter getChapter(Context context, int chapterNumber) {
        Chapter chapter = null;
        String controlsDataString = AppUtils.readControlsData(context);

        try {
            JSONObject controlsData = new JSONObject(controlsDataString);
            // An index past the end, or the empty string readControlsData returns on failure,
            // throws JSONException and leaves null.
            chapter = new Gson().fromJson(controlsData.getJSONArray("Chapters").get(chapterNumber).toString(), Chapter.class);
        } catch (JSONException ex) {
        }

        return chapter;
    }

    /**
     * Maps number to a code point above 0xFB8C, jumping a gap: 37 gives 0xFBB1, while 38 reaches
     * 0xFBB2 and becomes 0xFBD3.
     */
    public static String getVerseMarker(int number) {
        int i = 0xFB8C + number;
        // from 0xFBB2 on, the code points are shifted by 33
        if (i >= 0xFBB2) {
            i += 0xFBAD - 0xFB8C;
        }
        // The code point is written as a decimal HTML entity and parsed back, giving a
        // one-character string.
        Spanned s = toSpanned("&#" + i + ";");
        return s.toString();
    }

    public static String formatVerseRef(int chapterNumber, int verseNumber) {
        return chapterNumber + "-" + verseNumber;
    }

    /**
     * Sizes under 1 Mb are shown in Kb, so 512 bytes gives "0.50 Kb" and 1536 gives "1.50 Kb";
     * sizes of 1024 Gb or more return an empty string.
     */
    public static String formatFileSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;

        if (size < sizeMb)
            return decimalFormat.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return decimalFormat.format(size / sizeMb) + " Mb";
        else if (size < sizeGb * sizeKb)
            return decimalFormat.format(size / sizeGb) + " Gb";
        else
            return "";
    }

    /**
     * Joins the audio prefix chosen by prefKey with chapter and verse padded to three digits:
     * chapter 2, verse 7 gives the prefix plus "002007.mp3". An unknown key leaves the prefix
     * empty, and getVerse throws if the verse is not an Integer.
     */
    public static String getAudioFileName(String prefKey, ReaderSettings readerSettings) {
        String fileName = "";

        if (prefKey.equals("pref_audio_translation")) {
            fileName = readerSettings.getTranslation().audioTranslation;
        } else if (prefKey.equals("pref_audio_recitation")) {
            fileName = readerSettings.getRecitation().audioUrl;
        } else if (prefKey.equals("pref_audio_tafsir")) {
            fileName = readerSettings.getTranslation().audioTafsir;
        } else if (prefKey.equals("pref_audio_tajweed")) {
            fileName = readerSettings.getTajweed();
        }

        return fileName + new DecimalFormat("000").format(readerSettings.getChapter()) + new DecimalFormat("000").format(readerSettings.getVerse()) + ".mp3";
    }

    /**
     * Sorts in String natural order, so ["10", "9", "2"] becomes ["10", "2", "9"].
     */
    public static JSONArray sortStrings(JSONArray strings) {
        List<String> listStrings = new ArrayList<>();

        try {
            for (int i = 0; i < strings.length(); i++) {
                listStrings.add(strings.getString(i));
            }

            Collections.sort(listStrings);
        } catch (JSONException e) {
        }

        return new JSONArray(listStrings);
    }

    /**
     * Sends only when Fabric.isInitialized() is true and "pref_usage_report" (default true) is set.
     * The two methods below use the same gate.
     */
    public static void reportUsage(Context context, CustomEvent event) {
        if (Fabric.isInitialized() && AppUtils.getDefaultPreferences(context).getBoolean("pref_usage_report", true))
            Answers.getInstance().logCustom(event);
    }

    public static void reportUsageEvent(Context context, String category, String action) {
        if (Fabric.isInitialized() && AppUtils.getDefaultPreferences(context).getBoolean("pref_usage_report", true)) {
            ContentViewEvent event = new ContentViewEvent();
            event.putContentName(category);
            event.putContentType(action);
            Answers.getInstance().logContentView(event);
        }
    }

    /**
     * Directory entries are skipped. Each file entry is written directly in destDir under the name
     * FilenameUtils.getName derives, overwriting existing files.
     */
    public static void unzip(File zipFilepath, File destDir) throws IOException {
        FileInputStream fis = new FileInputStream(zipFilepath);
        ZipInputStream zis = new ZipInputStream(fis);
        // Both loop paths advance to the next entry; IOUtils.copy reads only the current entry's
        // bytes from zis, since the stream ends at each entry boundary.
        ZipEntry entry = zis.getNextEntry();
        while (entry != null) {

            if (entry.isDirectory()) {
                entry = zis.getNextEntry();
                continue;
            }

            Log.i("unZip", entry.getName());
            // Only the last path segment is kept, so entries sharing a base name in different
            // folders write to one file and the last one wins.
            File outputFile = new File(destDir, FilenameUtils.getName(entry.getName()));
            OutputStream outputStream = new FileOutputStream(outputFile);

            IOUtils.copy(zis, outputStream);
            outputStream.close();

            entry = zis.getNextEntry();
        }

        // The archive is deleted only after every entry has been copied without an exception.
        zipFilepath.delete();
        zis.close();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

        wifiConnected = false;
        mobileConnected = false;

        // Only Wi-Fi and mobile count; a connection of any other type makes this return false.
        if (activeInfo != null && activeInfo.isConnected()) {
            wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        return wifiConnected || mobileConnected;
    }

    public static int getColorCompat(Context context, int colorId) {
        // From API 23 on, the themed overload is used so theme-dependent colors resolve.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getResources().getColor(colorId);
        } else {
            return context.getResources().getColor(colorId, context.getTheme());
        }
    }

    /**
     * A private file holding translations, recitations, bookmarks and tajweed; user settings and
     * chapterId/verseId live in the default preferences.
     */
    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences("UnderstandQuran", Context.MODE_PRIVATE);
    }

    public static String formatArabicVerseNumber(int verseNumber) {
        // Wraps the Arabic-Indic digits between two bracket code points: 12 gives U+FD3F, U+0661,
        // U+0662, U+FD3E.
        return "\ufd3f" + toArabicDigits(Integer.toString(verseNumber)) + "\ufd3e";
    }

    public static String toArabicDigits(String engNumber) {
        char[] arabicChars = {'\u0660', '\u0661', '\u0662', '\u0663', '\u0664', '\u0665', '\u0666', '\u0667', '\u0668', '\u0669'};
        StringBuilder result = new StringBuilder();

        // Digits map by their offset from '0' into arabicChars and every other character passes
        // through unchanged: "2:5" becomes U+0662, ':', U+0665.
        for (int i = 0; i < engNumber.length(); i++) {
            if (Character.isDigit(engNumber.charAt(i))) {
                result.append(arabicChars[engNumber.charAt(i) - '0']);
            } else {
                result.append(engNumber.charAt(i));
            }
        }

        return result.toString();
    }

    public static void reportUsageShare(Context context, String category, String action) {
        if (Fabric.isInitialized() && AppUtils.getDefaultPreferences(context).getBoolean("pref_usage_report", true)) {
            ShareEvent event = new ShareEvent();
            event.putContentName(category);
            event.putMethod(action);
            Answers.getInstance().logShare(event);
        }
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String toHexColor(Context context, int color) {
        // %X prints the ARGB int in hex and substring(2) drops the alpha byte, so opaque
        // 0xFF336699 gives "336699".
        return String.format("%X", getColorCompat(context, color)).substring(2);
    }

    public static String normalizeSpaces(String text) {
        // Trims the ends and collapses each whitespace run to one space: "  a \n b " becomes "a
        // b".
        return text.trim().replaceAll("\\s+", " ");
    }

    /**
     * Each font loader builds a new Typeface from assets on every call; nothing is cached.
     */
    public static Typeface loadCaviarDreamsBoldFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/caviar_dreams_bold.ttf");
    }

    public static String getChapterEnglishName(Context context, int chapterNumber) {
        String englishName = "";
        // Converts the 1-based chapter number to getChapter's zero-based index; a null chapter is
        // caught below and "" is returned.
        chapterNumber -= 1;

        try {
            englishName = getChapter(context, chapterNumber).english;
        } catch (NullPointerException ex) {
        }

        return englishName;
    }

    public static String normalizeYeh(String text) {
        // Replaces each two-code-point sequence U+0640 U+0654 with the single U+0626.
        return text.replaceAll("\u0640\u0654", "\u0626");
    }

    public static Typeface loadNafeesWebFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/nafeesweb.ttf");
    }

    public static Typeface loadQcfBsmlFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/QCF_BSML.ttf");
    }

    public static Typeface loadUthmaniFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/uthmani.ttf");
    }

    public static Typeface loadMeQuranFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/me_quran.ttf");
    }

    public static Translation getDefaultTranslation(Context context) {
        Translation translation = null;

        try {
            JSONArray json = new JSONArray(AppUtils.getAppPreferences(context).getString("translations", "{}"));
            // Takes the first entry flagged default; with none, or with no stored array, a
            // JSONException leaves null, which the ReaderSettings constructor absorbs in its
            // catch.
            String jsonPath = "$[?(@.default == true)]";
            JSONArray matches = new JSONArray(JsonPath.read(json.toString(), jsonPath).toString());
            JSONObject selectedTranslation = matches.getJSONObject(0);

            translation = new Gson().fromJson(selectedTranslation.toString(), Translation.class);
        } catch (JSONException ex) {
        }

        return translation;
    }

    public static Recitation getDefaultRecitation(Context context) {
        Recitation recitation = null;

        try {
            JSONArray json = new JSONArray(AppUtils.getAppPreferences(context).getString("recitations", "{}"));
            // Same lookup as getDefaultTranslation, over the recitations array.
            String jsonPath = "$[?(@.default == true)]";
            JSONArray matches = new JSONArray(JsonPath.read(json.toString(), jsonPath).toString());
            JSONObject selectedRecitation = matches.getJSONObject(0);

            recitation = new Gson().fromJson(selectedRecitation.toString(), Recitation.class);
        } catch (JSONException ex) {
        }

        return recitation;
    }

    public static String readControlsData(Context context) {
        String controlsData = "";

        // Try-with-resources closes the stream; any failure yields "", which getChapter's JSON
        // parsing then rejects.
        try (InputStream stream = context.getResources().openRawResource(R.raw.controls_data)) {
            controlsData = IOUtils.toString(stream, "UTF-8");
        } catch (Exception ex) {
        }

        return controlsData;
    }

    public static List<String> getTranslationLanguages(Context context) {
        // Collects each entry's language in ConfigArray index order.
        ConfigArray translationsConfig = new ConfigArray(AppUtils.getAppPreferences(context).getString("translations", "{}"));
        List<String> languages = new ArrayList<>();

        for (int i = 0; i < translationsConfig.length(); i++) {
            Translation translation = new Gson().fromJson(translationsConfig.get(i).toString(), Translation.class);
            languages.add(translation.language);
        }

        return languages;
    }
}
