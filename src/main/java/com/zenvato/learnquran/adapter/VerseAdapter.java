/*
 * Drives the reading list for one chapter from a JSONObject whose "verses" array holds one entry
 * per verse. ReaderSettings picks the row type: word-by-word rows bound by W2wViewHolder, or plain
 * rows bound by VerseHeaderViewHolder. It also decides whether an extra bismillah row sits at
 * position 0, which shifts every verse down by one. A tapped row becomes the selected row, its
 * 1-based verse number is written back to the settings, and the OnVerseClickListener is told.
 */
package com.zenvato.learnquran.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvato.learnquran.R;
import com.zenvato.learnquran.model.ReaderSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private JSONObject verses;
    /**
     * Holds an adapter position, not a verse number: with the bismillah row on, verse 1 is at
     * position 1. -1 means nothing is selected.
     */
    private int selectedVerse = -1;

    public ReaderSettings config;
    private OnVerseClickListener listener;
    
    public VerseAdapter(JSONObject verses, OnVerseClickListener listener, ReaderSettings config) {
        this.verses = verses;
        this.listener = listener;
        this.config = config;

        // The settings' verse index is used as-is as the starting selected position. Index 0 is
        // skipped, so position 0 never starts selected.
        if (config != null && config.getVerseIndex() > 0) {
            setSelectedVerse(config.getVerseIndex());
        }
    }
    
    private void bindSimpleVerse(VerseHeaderViewHolder holderGeneric, final int position) {
        try {
            final JSONArray jsonArray = verses.getJSONArray("verses");

            // On the bismillah row, setBismillahVisible turns the arabic layout on and the next
            // line turns it off again, leaving only the bismillah text visible.
            holderGeneric.setBismillahVisible(config.hasBismillah() && position == 0);
            holderGeneric.getArabicLayout().setVisibility(config.hasBismillah() && position == 0 ? View.GONE : View.VISIBLE);
            holderGeneric.getTranslationView().setVisibility(View.GONE);

            // Cleared first because addWord only appends; a reused holder would otherwise also
            // show the previous verse.
            holderGeneric.getArabicLayout().removeAllViews();

            holderGeneric.itemView.setSelected(false);
            // A reused holder keeps its last verse's listener; the bismillah row selects nothing.
            holderGeneric.itemView.setOnClickListener(null);

            if (!config.hasBismillah() || position != 0) {
                holderGeneric.getBismillahView().setVisibility(View.GONE);
                // This method runs only when word-by-word is off, so here the arabic layout's
                // visibility follows isEnabled.
                holderGeneric.getArabicLayout().setVisibility(!config.shouldShowWordByWord() && config.isEnabled() ? View.VISIBLE : View.GONE);
                holderGeneric.getTranslationView().setVisibility(View.GONE);

                // The bismillah row shifts the verse rows by one
                final int verseIndex = config.hasBismillah() ? position -1 : position;

                // Entries of the verses array must already be SpannableString objects; a plain
                // String here throws ClassCastException. With the bismillah row on, position 3
                // gives verseIndex 2 and verse number 3 for the bookmark lookup.
                holderGeneric.addWord((SpannableString)jsonArray.get(verseIndex), verseIndex +1);

                holderGeneric.itemView.setSelected(selectedVerse == position);
                if (selectedVerse == position) {
                    setSelectedVerse(position);
                }

                holderGeneric.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The 1-based verse number is stored in the settings before the listener
                        // runs, so the listener can read it.
                        config.setVerse(verseIndex + 1);

                        // Notify the old row, move the selection, then notify the new row, so both
                        // redraw their selected state.
                        notifyItemChanged(selectedVerse);
                        setSelectedVerse(position);
                        notifyItemChanged(selectedVerse);

                        listener.onVerseSelected();
                    }
                });             
            }
        }
        catch (JSONException e) {
            Log.e("simpleviewholder", e.getMessage());
        }
    }

    private void bindW2wVerse(W2wViewHolder holderGeneric, final int position) {
        holderGeneric.setBismillahVisible(config.hasBismillah() && position == 0);

        holderGeneric.itemView.setSelected(false);
        holderGeneric.itemView.setOnClickListener(null);

        if (!config.hasBismillah() || position != 0) {
            final int verseIndex = config.hasBismillah() ? position -1 : position;

            holderGeneric.bindVerse(verses, verseIndex);

            holderGeneric.itemView.setSelected(selectedVerse == position);
            if (selectedVerse == position) {
                setSelectedVerse(position);
            }

            holderGeneric.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.setVerse(verseIndex +1);

                    notifyItemChanged(selectedVerse);
                    setSelectedVerse(position);
                    notifyItemChanged(selectedVerse);

                    listener.onVerseSelected();
                }
            });
        }
    }
    
    @Override
    public int getItemCount() {
        int count = 0;

        try {
            // Adds one row for the bismillah. A missing "verses" key or null settings yields 0
            // rows.
            count = config.hasBismillah() ? verses.getJSONArray("verses").length() +1 : verses.getJSONArray("verses").length();
        }
        catch (Exception e) {
            // Suppress
        }

        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row type is fixed when a holder is created, but onBindViewHolder casts by the
        // current setting. Toggling word-by-word therefore needs fresh holders, such as a new
        // adapter, or the cast fails.
        int layout = config.shouldShowWordByWord() ? R.layout.layout_quran_w2w_list : R.layout.layout_quran_list;

        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        RecyclerView.ViewHolder holder = config.shouldShowWordByWord() ? new W2wViewHolder(v, config) : new VerseHeaderViewHolder(v, config);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (config.shouldShowWordByWord()) {
            bindW2wVerse((W2wViewHolder)holder, position);
        }

        else {
            bindSimpleVerse((VerseHeaderViewHolder)holder, position);
        }
    }

    public void setSelectedVerse(int selectedVerse) {
        this.selectedVerse = selectedVerse;
    }

    public interface OnVerseClickListener {
        public void onVerseSelected();
    }
}
