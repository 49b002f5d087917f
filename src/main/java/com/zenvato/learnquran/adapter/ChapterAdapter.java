/*
 * Shows the chapter list from a JSONArray, one row per element, and tracks one highlighted row. On
 * bind, each element is parsed into a Chapter with Gson to fill the number, the English name and
 * the Arabic marker. A tap moves the highlight and sends the chapter from AppUtils.getChapter for
 * that position to the OnChapterClickListener. setSelectedPosition moves the highlight from
 * outside without firing the callback.
 */
package com.zenvato.learnquran.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvato.learnquran.MainActivity;
import com.zenvato.learnquran.R;
import com.zenvato.learnquran.model.Chapter;
import com.zenvato.learnquran.util.AppUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

public class ChapterAdapter extends RecyclerView.Adapter {

    private JSONArray chapters;
    /**
     * Adapter position of the highlighted row; -1 means none.
     */
    private int selectedPosition = -1;
    private OnChapterClickListener listener;

    public ChapterAdapter(JSONArray chapters, OnChapterClickListener listener) {
        this.chapters = chapters;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return chapters.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChapterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChapter((ChapterViewHolder)holder, position);
    }

    public void bindChapter(ChapterViewHolder holder, final int position) {
        try {
            // On a JSON error the holder keeps the text of its previous row, but the selection
            // state and the click listener below are still reset.
            Chapter chapter = new Gson().fromJson(chapters.get(position).toString(), Chapter.class);

            holder.setNumber(chapter.id + ".");
            holder.setEnglish(chapter.english);
            holder.setArabic(chapter.id);
        }
        catch (JSONException e) {
            // Suppress
        }

        // Set on every bind because recycled rows keep their old selected flag.
        holder.itemView.setSelected(selectedPosition == position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the old and the new row are notified, so the first rebinds unselected and
                // the second rebinds selected.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);

                // The chapter comes from AppUtils.getChapter by position, not from the Chapter
                // parsed during bind.
                listener.onChapterClick(view, AppUtils.getChapter(view.getContext(), position));
            }
        });
    }

    public ChapterViewHolder createChapterViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chapters, parent, false);
        ChapterViewHolder holder = new ChapterViewHolder(v);

        return holder;
    }

    public void setSelectedPosition(int selectedPosition) {
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        private TextView numberView;
        private TextView englishView;
        private TextView arabicView;

        public ChapterViewHolder(View v) {
            super(v);

            numberView = (TextView)v.findViewById(R.id.chapter_number);
            englishView = (TextView)v.findViewById(R.id.chapter_english);
            arabicView = (TextView)v.findViewById(R.id.chapter_arabic);

            // The Arabic typeface is set once per holder, since holders are reused across
            // chapters.
            arabicView.setTypeface(MainActivity.getArabicTypeface(v.getContext()));
        }

        public void setEnglish(String text) {
            englishView.setText(text);
        }

        public void setArabic(String text) {
            // The text must parse as an int, so Chapter.id has to hold digits.
            // AppUtils.getVerseMarker turns that number into the displayed marker.
            arabicView.setText(AppUtils.getVerseMarker(Integer.parseInt(text)));
        }

        public void setNumber(String text) {
            numberView.setText(text);
        }
    }

    public interface OnChapterClickListener {
        void onChapterClick(View view, Chapter chapter);
    }
}
