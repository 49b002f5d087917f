/*
 * Lists bookmarks stored as one JSON object string under the "bookmarks" key of the app
 * preferences, with one row per key and the last key in iteration order at the top. Nothing is
 * cached: getItemCount and bindBookmark each read and parse the preference string again, so
 * changes written to preferences appear once the list is notified. Each bound row passes its
 * parsed Bookmark to a callback when its locate, note or delete button is tapped. All three
 * callbacks go to the single listener object given to the constructor.
 */
package com.zenvato.learnquran.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvato.learnquran.R;
import com.zenvato.learnquran.model.Bookmark;
import com.zenvato.learnquran.util.AppUtils;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkAdapter extends RecyclerSwipeAdapter {

    private int selectedPosition = -1;
    private Context context;

    private BookmarkLocateListener locateListener;
    private BookmarkNoteListener noteListener;
    private BookmarkDeleteListener deleteListener;

    /**
     * The one listener object must implement BookmarkLocateListener, BookmarkNoteListener and
     * BookmarkDeleteListener. If it lacks any of them, the matching cast throws ClassCastException
     * here, at construction.
     */
    public BookmarkAdapter(Context context, Object listener) {
        this.context = context;
        this.locateListener = (BookmarkLocateListener)listener;
        this.noteListener = (BookmarkNoteListener)listener;
        this.deleteListener = (BookmarkDeleteListener)listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the stored string is not valid JSON, so an unreadable preference shows an
        // empty list instead of throwing.
        int count = 0;
        try {
            JSONObject bookmarks = new JSONObject(AppUtils.getAppPreferences(context).getString("bookmarks", "{}"));
            count = bookmarks.length();
        }
        catch (JSONException e) {
            // Suppress
        }

        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookmarkViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBookmark((BookmarkViewHolder)holder, position);
    }

    public void bindBookmark(BookmarkViewHolder holder, int position) {
        try {
            JSONObject bookmarks = new JSONObject(AppUtils.getAppPreferences(context).getString("bookmarks", "{}"));

            // Keys are collected in iteration order and indexed from the end: with 3 keys,
            // position 0 reads keys[2] and position 2 reads keys[0]. Any failure in this block,
            // from bad JSON to a Gson parse error, is swallowed by the catch below. A reused
            // holder then keeps whatever it last displayed.
            final List keys = new ArrayList();
            Iterator<String> i = bookmarks.keys();
            while (i.hasNext()) {
                keys.add(i.next());
            }

            // Newest bookmark first
            final Bookmark bookmark = new Gson().fromJson(bookmarks.getString(keys.get(keys.size() - (position + 1)).toString()), Bookmark.class);

            // The header reads as the chapter's English name, a colon and then the verse id.
            holder.setHeader(AppUtils.getChapterEnglishName(holder.getHeaderView().getContext(), bookmark.chapterId) + ": " + bookmark.verseId);
            holder.setTitle(bookmark.title);

            // Records the adapter position on the bookmark the click listeners close over, so a
            // callback such as onDelete can tell which row fired it.
            bookmark.viewPosition = position;

            // Listeners are replaced on every bind because holders are recycled; an old listener
            // would still report the previous row's bookmark.
            holder.getLocateButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    locateListener.onLocate(view, bookmark);
                }
            });

            holder.getNoteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteListener.onNote(v, bookmark);
                }
            });

            holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDelete(v, bookmark);
                }
            });
        }
        catch (Exception e) {
            // Suppress
        }
    }

    public BookmarkViewHolder createBookmarkViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bookmark_list, parent, false);
        BookmarkViewHolder holder = new BookmarkViewHolder(v);

        return holder;
    }

    /**
     * Looks up the header, title and three button views once per inflated row, so binding does not
     * repeat findViewById.
     */
    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {

        private TextView header;
        private TextView title;

        private ImageButton locateButton;
        private ImageButton noteButton;
        private ImageButton deleteButton;

        public BookmarkViewHolder(View v) {
            super(v);

            header = (TextView)v.findViewById(R.id.bookmark_header);
            title = (TextView)v.findViewById(R.id.bookmark_title);

            locateButton = (ImageButton)v.findViewById(R.id.button_bookmark_locate);
            noteButton = (ImageButton)v.findViewById(R.id.button_bookmark_note);
            deleteButton = (ImageButton)v.findViewById(R.id.button_bookmark_delete);
        }

        public ImageButton getLocateButton() {
            return locateButton;
        }

        public ImageButton getDeleteButton() {
            return deleteButton;
        }

        public void setHeader(String header) {
            this.header.setText(header);
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }

        public TextView getHeaderView() {
            return header;
        }

        public ImageButton getNoteButton() {
            return noteButton;
        }
    }

    public interface BookmarkLocateListener {
        void onLocate(View view, Bookmark bookmark);
    }

    public interface BookmarkNoteListener {
        void onNote(View view, Bookmark bookmark);
    }

    public interface BookmarkDeleteListener {
        void onDelete(View view, Bookmark bookmark);
    }
}
