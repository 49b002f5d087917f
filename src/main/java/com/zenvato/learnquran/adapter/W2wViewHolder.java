/*
 * Binds one verse in word-by-word mode. Each word gets a small column in a FlexboxLayout that
 * holds an optional bookmark icon, the Arabic word, its root word and its translation. bindVerse
 * reads parallel per-verse arrays from "verses", "roots" and "translations", reuses or inflates
 * one column per Arabic word, and drops the extra columns. For each word it first points the
 * shared WordViews at that column's views, then calls the three bind helpers, which write through
 * those fields. The last entry of each array is treated as the verse mark, not as a word.
 */
package com.zenvato.learnquran.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenvato.learnquran.MainActivity;
import com.zenvato.learnquran.R;
import com.zenvato.learnquran.model.Bookmark;
import com.zenvato.learnquran.model.ReaderSettings;
import com.zenvato.learnquran.util.AppUtils;
import com.google.android.flexbox.FlexboxLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W2wViewHolder extends RecyclerView.ViewHolder {

    public ReaderSettings settings;

    /**
     * Shared cursor over the current word column's views. bindVerse resets it for each word, and
     * the bind helpers assume it already points at the column they are given.
     */
    private WordViews views;

    private TextView bismillahView;
    private FlexboxLayout w2wLayout;

    public W2wViewHolder(View v, ReaderSettings settings) {
        super(v);

        bismillahView = (TextView)v.findViewById(R.id.bismillah);
        w2wLayout = (FlexboxLayout)v.findViewById(R.id.ll_w2w);

        views = new WordViews();

        this.settings = settings;
    }

    /**
     * size is the length of the array being bound, so word == size - 1 marks the verse-mark entry.
     */
    private void bindArabicWord(LinearLayout wordLayout, int verse, int word, int size, String text, boolean isHighlighted) {
        wordLayout.setGravity(word == size -1 ? Gravity.CENTER : Gravity.TOP);

        // The color is reset first because columns are reused. The alternate and highlight colors
        // below may overwrite it, and the highlight wins since it is set last.
        views.arabicView.setTextColor(AppUtils.getColorCompat(views.arabicView.getContext(), android.R.color.black));
        views.arabicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.getArabicSize());

        // The verse mark takes the full width, with a top margin and centered gravity; ordinary
        // words wrap their content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(word == size -1 ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, word == size -1 ? wordLayout.getResources().getDimensionPixelSize(R.dimen.margin_bottom_versemark) : 0, 0, 0);
        params.gravity = Gravity.CENTER;

        views.arabicView.setLayoutParams(params);

        // The last entry of a verse is its verse mark
        if (word == size -1) {
            views.arabicView.setText(text);
            views.arabicView.setTypeface(MainActivity.getTitleTypeface(wordLayout.getContext()));
        }

        else {
            // Each word is padded with a space on both sides, and highlightAllahSpans is applied
            // to the padded text.
            text = " "+ text +" ";
            SpannableString spannableText = new SpannableString(text);
            views.arabicView.setText(AppUtils.highlightAllahSpans(text, spannableText, new TypefaceSpan("sans-serif")));
            views.arabicView.setTypeface(MainActivity.getPrimaryTypeface(wordLayout.getContext()));

            // Even indices use colorAlternateCell. With 5 entries, words 0 and 2 are tinted, and
            // index 4 is the verse mark, which gets neither color.
            if (word % 2 == 0) {
                views.arabicView.setTextColor(AppUtils.getColorCompat(views.arabicView.getContext(), R.color.colorAlternateCell));
            }

            if (isHighlighted) {
                views.arabicView.setTextColor(AppUtils.getColorCompat(views.arabicView.getContext(), R.color.colorSelectedRootWord));
            }
        }
    }

    private void bindRootWord(LinearLayout wordLayout, int verse, int word, int size, String text, boolean isHighlighted) {
        views.rootView.setTextColor(AppUtils.getColorCompat(views.rootView.getContext(), android.R.color.black));

        // The root row is hidden under the verse mark; visibility is set both ways because columns
        // are reused.
        if (word == size -1) {
            views.rootView.setVisibility(View.GONE);
        }

        else {
            views.rootView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.getRootWordSize());
            views.rootView.setVisibility(View.VISIBLE);
            views.rootView.setText(text);

            if (word % 2 == 0) {
                views.rootView.setTextColor(AppUtils.getColorCompat(views.rootView.getContext(), R.color.colorAlternateCell));
            }

            if (isHighlighted) {
                views.rootView.setTextColor(AppUtils.getColorCompat(views.rootView.getContext(), R.color.colorSelectedRootWord));
            }
        }
    }

    private void bindTranslationWord(LinearLayout wordLayout, int verse, int word, int size, String text, boolean isHighlighted) {
        views.translationView.setTextColor(AppUtils.getColorCompat(views.translationView.getContext(), android.R.color.black));

        if (word == size -1) {
            views.translationView.setVisibility(View.GONE);
        } else {
            views.translationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.getTranslationSize());
            views.translationView.setVisibility(View.VISIBLE);

            // Only an Urdu translation switches to the secondary typeface.
            if (settings.getTranslation().language.equalsIgnoreCase("urdu")) {
                views.translationView.setTypeface(MainActivity.getSecondaryTypeface(wordLayout.getContext()));
            }

            views.translationView.setText(" " + text + " ");

            if (word % 2 == 0) {
                views.translationView.setTextColor(AppUtils.getColorCompat(views.translationView.getContext(), R.color.colorAlternateCell));
            }

            if (isHighlighted) {
                views.translationView.setTextColor(AppUtils.getColorCompat(views.translationView.getContext(), R.color.colorSelectedRootWord));
            }
        }
    }

    public void bindVerse(JSONObject verses, int number) {
        try {
            // Converts the index to the 1-based verse number used for highlighting and bookmark
            // lookups; number - 1 gives back the array index.
            number++;

            JSONArray wordsArray = verses.getJSONArray("verses").getJSONArray(number -1); // Arabic Words
            // Arrays for hidden rows stay null, and the helpers that would read them run only when
            // the matching setting is on. Root and translation arrays must be at least as long as
            // the word array; otherwise getString throws and the catch ends binding partway
            // through.
            JSONArray rootArray = settings.shouldShowRootWords() ? verses.getJSONArray("roots").getJSONArray(number -1) : null; // Root Words
            JSONArray translationArray = settings.shouldShowTranslation() ? verses.getJSONArray("translations").getJSONArray(number -1) : null; // Translations

            // Grows the column pool to the word count; columns that already exist are reused.
            while (w2wLayout.getChildCount() < wordsArray.length()) {
                View v = LayoutInflater.from(w2wLayout.getContext()).inflate(R.layout.layout_quran_w2w, w2wLayout, false);

                w2wLayout.addView(v);
            }

            for (int i = 0; i < wordsArray.length(); i++) {
                LinearLayout wordLayout = (LinearLayout) w2wLayout.getChildAt(i);
                wordLayout.setVisibility(View.VISIBLE);

                // findViewById runs for each word because the WordViews fields are shared across
                // columns.
                views.bookmarkIcon = (ImageView)wordLayout.findViewById(R.id.img_bookmark);

                views.arabicView = (TextView)wordLayout.findViewById(R.id.arabic);
                views.rootView = (TextView)wordLayout.findViewById(R.id.root_word);
                views.translationView = (TextView)wordLayout.findViewById(R.id.translation);

                boolean isHighlighted = false;

                // A word is highlighted when the query equals its root word and the settings verse
                // equals this 1-based verse. With the root words hidden there is no root to match.
                if (settings.getQuery() != null && rootArray != null && settings.getQuery().equals(rootArray.getString(i)) && settings.getVerse() == number) {
                    // Example: a query equal to rootArray[3] with settings.getVerse() == 7
                    // highlights word 3 of verse 7 only, in all three rows.
                    isHighlighted = true;
                }

                views.bookmarkIcon.setVisibility(View.GONE);

                // Only the first column can show the bookmark icon, so a bookmarked verse is
                // marked once.
                if (i == 0) {
                    Bookmark bookmark = AppUtils.getBookmark(wordLayout.getContext(), AppUtils.formatVerseRef(settings.getChapter(), number));
                    views.bookmarkIcon.setVisibility(bookmark != null ? View.VISIBLE : View.GONE);
                }

                if (settings.isEnabled()) {
                    bindArabicWord(wordLayout, number, i, wordsArray.length(), wordsArray.getString(i), isHighlighted);
                }

                if (settings.shouldShowRootWords()) {
                    bindRootWord(wordLayout, number, i, rootArray.length(), rootArray.getString(i), isHighlighted);
                } else {
                    views.rootView.setVisibility(View.GONE);
                }

                if (settings.shouldShowTranslation()) {
                    bindTranslationWord(wordLayout, number, i, translationArray.length(), translationArray.getString(i), isHighlighted);
                } else {
                    views.translationView.setVisibility(View.GONE);
                }

                // Every column except the verse mark gets word spacing and bottom padding from
                // dimens.
                if (i < wordsArray.length() -1) {
                    wordLayout.setPadding(wordLayout.getResources().getDimensionPixelSize(R.dimen.space_w2w_left), 0, wordLayout.getResources().getDimensionPixelSize(R.dimen.space_w2w_right), wordLayout.getResources().getDimensionPixelSize(R.dimen.space_w2w_bottom));
                }
            }

            // Drop the word views left over from a longer verse
            int diff = w2wLayout.getChildCount() - wordsArray.length();

            // Removing from the end keeps columns 0 to n-1, which were just bound.
            while (diff > 0) {
                w2wLayout.removeViewAt(w2wLayout.getChildCount() -1);
                --diff;
            }
        } catch (JSONException e) {
            // Suppress
        }
    }

    /**
     * Unlike VerseHeaderViewHolder, this hides the word layout while the bismillah shows and shows
     * it otherwise, so a recycled bismillah holder is restored for verses.
     */
    public void setBismillahVisible(boolean visible) {
        bismillahView.setVisibility(visible ? View.VISIBLE : View.GONE);
        w2wLayout.setVisibility(!visible? View.VISIBLE : View.GONE);

        if (visible) {
            bismillahView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.getBismillahSize());
            bismillahView.setTypeface(MainActivity.getArabicTypeface(bismillahView.getContext()));
            ((LinearLayout.LayoutParams)bismillahView.getLayoutParams()).setMargins(0, -10, 0, -40);
            bismillahView.setText("\ufc21");
        }
    }

    /**
     * Plain fields that bindVerse points at each word column in turn.
     */
    private class WordViews {
        TextView arabicView;
        TextView rootView;
        TextView translationView;

        ImageView bookmarkIcon;
    }
}
