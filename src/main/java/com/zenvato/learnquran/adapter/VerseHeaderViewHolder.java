/*
 * Holds one plain reading row: a bismillah TextView, a LinearLayout that the adapter fills with
 * verse text views, and a translation TextView. Text sizes, and the chapter used for bookmark
 * lookups, come from the shared ReaderSettings.
 */
package com.zenvato.learnquran.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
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

public class VerseHeaderViewHolder extends RecyclerView.ViewHolder {

    public ReaderSettings settings;

    private TextView bismillahView;
    private LinearLayout arabicLayout;
    private TextView translationView;

    public VerseHeaderViewHolder(View v, ReaderSettings settings) {
        super(v);

        bismillahView = (TextView)v.findViewById(R.id.bismillah);
        arabicLayout = (LinearLayout)v.findViewById(R.id.ll_arabic);
        translationView = (TextView)v.findViewById(R.id.translation);

        this.settings = settings;
    }

    public TextView getBismillahView() {
        return bismillahView;
    }

    /**
     * Appends one right-to-left TextView sized in pixels by settings.getArabicSize. A bookmark
     * icon is added first when AppUtils finds a bookmark for this chapter and 1-based verse.
     * Nothing is removed beforehand, so callers clear arabicLayout before binding a new verse.
     */
    public void addWord(final SpannableString word, final int verse) {
        TextView wordView = new TextView(arabicLayout.getContext());
        wordView.setTextColor(AppUtils.getColorCompat(wordView.getContext(), android.R.color.black));
        wordView.setTextDirection(View.TEXT_DIRECTION_RTL);
        wordView.setTypeface(MainActivity.getPrimaryTypeface(arabicLayout.getContext()));
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.getArabicSize());
        wordView.setPadding(arabicLayout.getResources().getDimensionPixelSize(R.dimen.space_w2w_right), 0, arabicLayout.getResources().getDimensionPixelSize(R.dimen.space_w2w_right), 0);
        wordView.setText(word);

        Bookmark bookmark = AppUtils.getBookmark(wordView.getContext(), AppUtils.formatVerseRef(settings.getChapter(), verse));

        // The icon is added ahead of the word view in the layout's child order.
        if (bookmark != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;

            ImageView bookmarkIcon = new ImageView(arabicLayout.getContext());
            bookmarkIcon.setImageResource(R.mipmap.ic_bookmark_black_24dp);
            bookmarkIcon.setPadding(arabicLayout.getContext().getResources().getDimensionPixelSize(R.dimen.space), 0, 0, 0);

            arabicLayout.addView(bookmarkIcon, layoutParams);
        }

        arabicLayout.addView(wordView);
    }

    /**
     * Shows or hides all three views together; VerseAdapter then hides the arabic layout and the
     * translation again as needed.
     */
    public void setBismillahVisible(boolean visible) {
        bismillahView.setVisibility(visible ? View.VISIBLE : View.GONE);
        arabicLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        translationView.setVisibility(visible ? View.VISIBLE : View.GONE);
        
        // When shown, the size, typeface, text and negative top and bottom pixel margins are
        // applied again on each call.
        if (visible) {
            bismillahView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.getBismillahSize());
            bismillahView.setTypeface(MainActivity.getArabicTypeface(bismillahView.getContext()));
            bismillahView.setText("\ufc21");
            ((LinearLayout.LayoutParams)bismillahView.getLayoutParams()).setMargins(0, -10, 0, -40);
        }
    }

    public TextView getTranslationView() {
        return translationView;
    }

    public LinearLayout getArabicLayout() {
        return arabicLayout;
    }
}
