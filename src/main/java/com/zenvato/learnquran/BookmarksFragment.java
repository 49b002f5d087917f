/*
 * Shows the saved bookmarks in a RecyclerView and handles the adapter's locate, delete and note
 * callbacks. Bookmarks live in the "bookmarks" app preference as one JSON object; each key is the
 * verse reference string from AppUtils.formatVerseRef and each value is a Gson-serialized
 * Bookmark. Editing takes two calls: onNote opens a BookmarkDialog and remembers the bookmark in
 * selectedBookmark, then the dialog's save callback rewrites that entry and refreshes its row.
 * Locating a bookmark hands it to the static selectionListener and switches MainActivity to page
 * 0.
 */
package com.zenvato.learnquran;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.answers.CustomEvent;
import com.zenvato.learnquran.adapter.BookmarkAdapter;
import com.zenvato.learnquran.model.Bookmark;
import com.zenvato.learnquran.util.AppUtils;
import com.zenvato.learnquran.util.DividerItemDecoration;
import com.zenvato.learnquran.view.BookmarkDialog;
import com.google.gson.Gson;

import java.util.Calendar;

import org.json.JSONObject;

public class BookmarksFragment extends Fragment implements
        BookmarkAdapter.BookmarkLocateListener,
        BookmarkAdapter.BookmarkDeleteListener,
        BookmarkAdapter.BookmarkNoteListener,
        BookmarkDialog.BookmarkDialogListener {

    public interface BookmarkOpenListener {
        void onBookmarkOpen(Bookmark bookmark);
    }

    /**
     * Static, so it is shared by every instance and assigned from outside this class; while it is
     * null, onLocate does nothing.
     */
    public static BookmarkOpenListener selectionListener;
    private RecyclerView bookmarkList;
    private Bookmark selectedBookmark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bookmarks,container, false);

        this.bookmarkList = (RecyclerView)view.findViewById(R.id.bookmark_list);
        // The fragment itself is passed as the listener for the adapter's locate, delete and note
        // callbacks.
        this.bookmarkList.setAdapter(new BookmarkAdapter(getContext(), this));
        this.bookmarkList.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_list));
        return view;
    }

    /**
     * Save callback from the bookmark dialog. It replaces the entry under the same verse key with
     * the new title, note and current time, and depends on selectedBookmark set by onNote.
     */
    @Override
    public void onBookmarkSave(DialogFragment dialog) {
        String title = dialog.getArguments().getString("title");
        String note = dialog.getArguments().getString("note");

        try {
            // The "{}" default lets a first save parse an empty object when no bookmarks have been
            // stored yet.
            JSONObject bookmarks = new JSONObject(AppUtils.getAppPreferences(getContext()).getString("bookmarks", "{}"));
            Bookmark bookmark = new Bookmark();
            bookmark.chapterId = this.selectedBookmark.chapterId;
            bookmark.verseId = this.selectedBookmark.verseId;
            bookmark.title = title;
            bookmark.note = note;
            bookmark.utcTime = Calendar.getInstance().getTimeInMillis();
            // The key is built from the selected bookmark's chapter and verse, so put overwrites
            // the existing entry instead of adding a second one.
            bookmarks.put(AppUtils.formatVerseRef(this.selectedBookmark.chapterId, this.selectedBookmark.verseId), new Gson().toJson(bookmark));
            AppUtils.getAppPreferences(getContext()).edit().putString("bookmarks", bookmarks.toString()).apply();

            dialog.dismiss();

            // Only the edited row is rebound, using the list position recorded in the bookmark.
            bookmarkList.getAdapter().notifyItemChanged(this.selectedBookmark.viewPosition);
            Toast.makeText(getContext(), R.string.updated_bookmark, Toast.LENGTH_SHORT).show();
            AppUtils.reportUsage(getActivity().getApplicationContext(),new CustomEvent("Update Bookmark").putCustomAttribute("Chapter", AppUtils.getChapterEnglishName(getContext(),this.selectedBookmark.chapterId) + ", Verse: " + this.selectedBookmark.verseId));
        } catch (Exception ex) {}
    }

    @Override
    public void onNote(View view, Bookmark bookmark) {
        Bundle info = new Bundle();
        info.putString("title",bookmark.title);
        info.putString("note",bookmark.note);
        info.putInt("dialog_title",R.string.dialog_bookmark_title_update);

        BookmarkDialog dialog = new BookmarkDialog();
        dialog.setListener(this);
        dialog.setArguments(info);
        dialog.show(getFragmentManager(), "DialogBookmark");

        // onBookmarkSave reads this field. The dialog can only report a save after the user acts,
        // so assigning it after show still comes before the callback.
        this.selectedBookmark = bookmark;
    }

    @Override
    public void onLocate(View view, Bookmark bookmark) {
        if (selectionListener == null) return;

        selectionListener.onBookmarkOpen(bookmark);
        ((MainActivity)getActivity()).selectPage(0);
    }

    @Override
    public void onDelete(View view, Bookmark bookmark) {
        try {
            JSONObject bookmarks = new JSONObject(AppUtils.getAppPreferences(getContext()).getString("bookmarks", "{}"));
            String ref = AppUtils.formatVerseRef(bookmark.chapterId, bookmark.verseId);
            bookmarks.remove(ref);

            // When the last bookmark is removed, the preference key is deleted rather than left as
            // "{}". Readers that default to "{}" see the same empty map either way.
            if (bookmarks.length() == 0) {
                AppUtils.getAppPreferences(getContext()).edit().remove("bookmarks").apply();
            } else {
                AppUtils.getAppPreferences(getContext()).edit().putString("bookmarks", bookmarks.toString()).apply();
            }

            // Animates removal of the row at the bookmark's recorded position, not a full list
            // refresh.
            this.bookmarkList.getAdapter().notifyItemRemoved(bookmark.viewPosition);
            Toast.makeText(getContext(), R.string.deleted_bookmark, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row whenever the fragment resumes.
        this.bookmarkList.getAdapter().notifyDataSetChanged();
    }
}
