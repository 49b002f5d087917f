/*
 * A dialog fragment for editing a bookmark. onCreateDialog fills two EditTexts from the argument
 * bundle. Save copies their current text back into that same bundle and then passes this fragment
 * to the listener, so the listener reads the edited values through getArguments(). Cancel only
 * closes the dialog. With no listener set, Save just updates the arguments.
 */
package com.zenvato.learnquran.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.zenvato.learnquran.R;

/**
 * Edits a bookmark's title and note. The arguments give "dialog_title" (a string resource),
 * "title" and "note"; Save writes the edited "title" and "note" back into the arguments and tells
 * the listener, which dismisses the dialog.
 */
public class BookmarkDialog extends DialogFragment {

    public interface BookmarkDialogListener {
        void onBookmarkSave(DialogFragment dialog);
    }

    /**
     * Set through setListener before Save is pressed; it is the only route by which a save is
     * reported.
     */
    private BookmarkDialogListener listener;

    public void setListener(BookmarkDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bookmark, null);
        final EditText titleText = (EditText) view.findViewById(R.id.txtBookmarkTitle);
        final EditText noteText = (EditText) view.findViewById(R.id.txtBookmarkNote);
        // A missing key gives null from getString, which the EditText shows as empty text.
        titleText.setText(getArguments().getString("title"));
        noteText.setText(getArguments().getString("note"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(getArguments().getInt("dialog_title")))
                .setView(view)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The arguments bundle is the return channel: the new title and note
                        // overwrite the values the dialog was opened with.
                        getArguments().putString("title", titleText.getText().toString());
                        getArguments().putString("note", noteText.getText().toString());

                        // The bundle is updated before this check, so the edits are kept even when
                        // no listener is set.
                        if (listener != null) {
                            listener.onBookmarkSave(BookmarkDialog.this);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
