/*
 * Lets the user find Quran verses by root word. Picking a letter from one popup filters the stored
 * root list, and picking a root from a second popup searches thirty word databases. The matching
 * verses appear grouped by chapter in an expandable list. Each click goes to onItemClick, which
 * starts one of two AsyncTasks: the background step reads data, and the post-execute step refills
 * a popup or the list. The click handlers and loaders share the selected letter, the selected root
 * and the two indexes. onResume attaches the click listeners to views that onCreateView builds, so
 * onCreateView must run first.
 */
package com.zenvato.learnquran;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zenvato.learnquran.adapter.RootsAdapter;
import com.zenvato.learnquran.util.AppUtils;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item-click listener for both popups and as the child-click listener for the verse
 * list.
 */
public class RootWordsFragment extends Fragment
        implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
    /**
     * selectedLetter holds the picked letter, or a bracketed character class for three letters,
     * and is used as a regex fragment. It stays null until the first letter pick, which keeps the
     * root button inert. selectedRoot is attached to each verse sent to the listener.
     */
    private String selectedLetter, selectedRoot;
    /**
     * These are the positions highlighted again when a popup reopens; rootIndex returns to 0
     * whenever a new letter is picked.
     */
    private int letterIndex, rootIndex;

    private Button letterButton, rootButton;
    private ListPopupWindow letterPopup, rootPopup;
    /**
     * Only showVerses assigns this; clearing the list installs a fresh empty adapter on versesList
     * without updating this field.
     */
    private ExpandableListAdapter versesAdapter;
    private ExpandableListView versesList;
    private ArrayAdapter<CharSequence> letterAdapter;

    // Receives the verse picked from the root word results
    public static VerseSelectionListener listener = null;

    // Callback for a verse chosen from the root word results
    public interface VerseSelectionListener {
        /**
         * verseInfo carries the clicked child's JSON fields plus a rootWord entry holding
         * selectedRoot.
         */
        void onVerseSelected(JSONObject verseInfo);
    }

    // Async task to load list of root words
    private class RootWordLoader extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Runs off the UI thread and only reads preferences and parses JSON, touching no
            // views.
            return loadRootWords(params);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Runs on the UI thread, which is where the root popup's adapter is replaced.
            showRootWords(result);
        }

        /**
         * Filters the JSON stored under "root-words" with a JsonPath query. The query's regex is
         * params[0] followed by ".*", matched case-insensitively against each entry's root field,
         * and the method returns those roots as strings. Any exception, such as from a missing or
         * malformed preference, ends parsing and returns the roots added so far, possibly none.
         */
        private ArrayList<String> loadRootWords(String[] params) {
            ArrayList<String> result = new ArrayList<>();
            try {
                // params[0] goes into the regex as is, so the bracketed classes set in onItemClick
                // act as character alternatives.
                JSONArray rootWords = new JSONArray(
                        JsonPath.read(AppUtils.getAppPreferences(getContext())
                                .getString("root-words", "{}"),
                                "$.roots[?(@.root =~ /" + params[0] + ".*/i)]").toString());

                // Sort every words alphabetically
                rootWords = AppUtils.sortStrings(rootWords);

                // Each element is reparsed from its string form to read root, so an element
                // without that field throws and stops the loop.
                for (int i = 0; i < rootWords.length(); i++)
                    result.add((new JSONObject(rootWords.get(i).toString())).getString("root"));
            } catch (Exception e) {
                // Ignore
            }
            return result;
        }

        /**
         * Replaces the root popup's list with the new roots. When there are none, the verse list
         * is also emptied so no results from an earlier root remain.
         */
        private void showRootWords(ArrayList<String> rootWords) {
            try {
                // The same layout serves for both item and drop-down views.
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getContext(),
                        R.layout.layout_spinner_arabic, rootWords);
                adapter.setDropDownViewResource(R.layout.layout_spinner_arabic);
                rootPopup.setAdapter(adapter);

                // Clear the verse list
                if (rootWords.size() == 0) {
                    try {
                        versesList.setAdapter(new RootsAdapter(getContext(),
                                new ArrayList<>(),
                                new JSONArray("[]")
                        ));
                    } catch (JSONException e) {
                        // Ignore
                    }
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    // Async task to load list of verses
    private class VerseLoader extends AsyncTask<String, Void, JSONObject> {
        /**
         * params[0] is the selected root.
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            return loadVerses(params);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            showVerses(result);
        }

        /**
         * Scans databases p1 through p30 in the app's file storage and collects every verse
         * containing the root. It returns a JSONObject with "verses" and "chapters", where each
         * verse entry holds the whole verse text and its chapter and verse numbers. Any exception,
         * including a missing database file, abandons the whole scan and returns null.
         */
        private JSONObject loadVerses(String[] params) {
            try {
                JSONArray result = new JSONArray();
                ArrayList<Integer> chapters = new ArrayList<>();

                // lastChapterId is declared with the loop, so the last recorded chapter carries
                // across files and a chapter continuing into the next file is not listed twice.
                for (int i = 1, lastChapterId = 0; i <= 30; i++) {
                    // Each file is opened read-only and closed in the finally block before the
                    // next one opens.
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(getContext().getFileStreamPath("p" + i).getPath(), null, SQLiteDatabase.OPEN_READONLY);

                     /* Fetch all verses of the selected root word */
                    Cursor cursor = db.rawQuery("SELECT distinct b.`Row_id`, b.`Surah-No`, b.`Ayah-No`, b.uthmani, b.root FROM Sheet1 a, Sheet1 b\n" +
                            "                WHERE a.root = ? AND b.`Surah-No` = a.`Surah-No` AND b.`Ayah-No` = a.`Ayah-No` order by b.row_id;", new String[]{params[0]});

                    try {
                        // An empty cursor adds nothing for this file.
                        if (cursor.moveToFirst()) {
                            // The first row seeds the verse and chapter numbers, so the first
                            // comparison in the loop does not flush.
                            int verseId = cursor.getInt(cursor.getColumnIndex("Ayah-No"));
                            int chapterId = cursor.getInt(cursor.getColumnIndex("Surah-No"));

                            ArrayList<String> verse = new ArrayList<>();
                            do {
                                // A new Ayah-No or Surah-No means the previous verse is complete,
                                // so its joined words are stored before collecting the next one.
                                if (cursor.getInt(cursor.getColumnIndex("Ayah-No")) != verseId
                                        || cursor.getInt(cursor.getColumnIndex("Surah-No")) != chapterId) {
                                    // Example: rows for chapter 2 verse 5, chapter 2 verse 5 and
                                    // chapter 2 verse 7 cause one flush here, storing 2:5 with
                                    // both words. The put after the loop then stores 2:7, and
                                    // chapter 2 is listed once.
                                    result.put(new JSONObject()
                                            .put("verse", StringUtils.join(verse, " "))
                                            .put("verseId", verseId)
                                            .put("chapterId", chapterId));
                                    // A chapter is recorded only when it differs from the last one
                                    // recorded.
                                    if (lastChapterId != chapterId) {
                                        chapters.add(chapterId);
                                        lastChapterId = chapterId;
                                    }
                                    verseId = cursor.getInt(cursor.getColumnIndex("Ayah-No"));
                                    chapterId = cursor.getInt(cursor.getColumnIndex("Surah-No"));

                                    // verse is reused, so clearing it keeps the previous verse's
                                    // words out of the next one.
                                    verse.clear();
                                }

                                // A word whose trimmed root equals the selected root is wrapped in
                                // a font tag coloured from colorAlternateCell. Other words stay
                                // plain, and both kinds pass through normalizeYeh.
                                if (cursor.getString(cursor.getColumnIndex("Root")).trim().equals(params[0]))
                                    verse.add(String.format("<font color=\"#%s\">%s</font>",
                                            AppUtils.toHexColor(getContext(), R.color.colorAlternateCell), AppUtils.normalizeYeh(cursor.getString(cursor.getColumnIndex("Uthmani")).trim())));
                                else
                                    verse.add(AppUtils.normalizeYeh(cursor.getString(cursor.getColumnIndex("Uthmani")).trim()));
                            } while (cursor.moveToNext());
                            // The cursor's last verse never meets a changed row, so it is stored
                            // here after the loop.
                            result.put(new JSONObject()
                                    .put("verse", StringUtils.join(verse, " "))
                                    .put("verseId", verseId)
                                    .put("chapterId", chapterId));
                            if (lastChapterId != chapterId) {
                                chapters.add(chapterId);
                                lastChapterId = chapterId;
                            }
                        }
                    } finally {
                        cursor.close();
                        db.close();
                    }
                }

                // showVerses reads chapters back by casting it to ArrayList<Integer>.
                return new JSONObject()
                        .put("verses", result)
                        .put("chapters", chapters);
            } catch (Exception e) {
                // Ignore
            }
            return null;
        }

        /**
         * A null result leaves the current list untouched. A single chapter is expanded straight
         * away, and the count toast is shown only when isAdded() is true.
         */
        private void showVerses(JSONObject result) {
            if (result != null) {
                try {
                    // A new RootsAdapter built from both arrays replaces any earlier result.
                    versesAdapter = new RootsAdapter(getContext(), (ArrayList<Integer>) result.get("chapters"),
                            result.getJSONArray("verses"));
                    versesList.setAdapter(versesAdapter);
                    if (((ArrayList<Integer>) result.get("chapters")).size() == 1)
                        versesList.expandGroup(0, true);

                    if (isAdded())
                        Toast.makeText(getContext(), getResources().getString(R.string.result_root_words, result.getJSONArray("verses").length()),
                                Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return the UI of this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached, and the fragment returns it.
        View view = inflater.inflate(R.layout.layout_rootwords, container, false);

        // Initialize the button
        letterButton = (Button) view.findViewById(R.id.btnLetter);
        rootButton = (Button) view.findViewById(R.id.btnRoot);

        // Initialize the ArrayAdapters and popups
        letterAdapter = ArrayAdapter.createFromResource(view.getContext(), R.array.arabic_letters, R.layout.layout_spinner_arabic);

        letterPopup = new ListPopupWindow(getContext());
        letterPopup.setAnchorView(letterButton);
        letterPopup.setAdapter(letterAdapter);
        letterPopup.setListSelector(getContext().getDrawable(R.color.colorListSelected));

        // The root popup gets its adapter only later, from showRootWords.
        rootPopup = new ListPopupWindow(getContext());
        rootPopup.setAnchorView(rootButton);
        rootPopup.setListSelector(getContext().getDrawable(R.color.colorListSelected));

        // Bind the expandable list views
        versesList = (ExpandableListView) view.findViewById(R.id.roots_verses);

        letterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // show() comes before setSelection so that the popup list exists when the saved
                // position is highlighted.
                letterPopup.show();
                letterPopup.setSelection(letterIndex);
            }
        });
        rootButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Open root words selection only if a letter is already selected
                if (selectedLetter != null) {
                    rootPopup.show();
                    rootPopup.setSelection(rootIndex);
                }
            }
        });

        return view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // With no listener set, a click does nothing. After a successful delivery, the activity
        // switches to page 0.
        if (listener != null) {
            try {
                // The child is copied through its string form into a new JSONObject, so adding
                // rootWord leaves the adapter's data unchanged.
                JSONObject item = new JSONObject(parent.getExpandableListAdapter().getChild(groupPosition, childPosition)
                        .toString());
                listener.onVerseSelected(item.put("rootWord", selectedRoot));
            } catch (Exception ignore) {
                // A parse or listener failure returns here, before the page switch.
                return false;
            }

            ((MainActivity) getActivity()).selectPage(0);
        }

        // Returns false in every case.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() == letterAdapter) { // Selection from the letter list
            selectedLetter = letterAdapter.getItem(position).toString();
            letterIndex = position;

            // A new letter voids the old root choice, so the root highlight returns to the top and
            // the button shows its prompt again.
            rootIndex = 0;
            letterButton.setText(getString(R.string.text_arabic_letter, selectedLetter));
            rootButton.setText(getString(R.string.select_root_word));

            // Clear the verse list
            try {
                // An empty adapter removes verses left from a previous root.
                versesList.setAdapter(new RootsAdapter(getContext(), new ArrayList<>(), new JSONArray("[]")));
            } catch (JSONException ignore) {
                // Ignore
            }

            letterPopup.dismiss();

            // Three letters are widened into bracketed character classes so that roots starting
            // with any listed character match the JsonPath regex. The button text is set earlier,
            // so it still shows the plain letter.
            if(selectedLetter.equalsIgnoreCase("\u0627")) selectedLetter = "[\u0627\u0625\u0623]";
            else if(selectedLetter.equalsIgnoreCase("\u0643")) selectedLetter = "[\u0643\u06a9]";
            else if(selectedLetter.equalsIgnoreCase("\u064a")) selectedLetter = "[\u0649\u064a]";

            new RootWordLoader().execute(selectedLetter);
        } else {
            // A null item at the position is ignored.
            if (parent.getItemAtPosition(position) != null) {
                selectedRoot = parent.getItemAtPosition(position).toString();
                rootIndex = position;
                rootButton.setText(getString(R.string.text_root_word, selectedRoot));

                // Report that a rootword event occurred
                AppUtils.reportUsageEvent(getActivity().getApplicationContext(), selectedRoot, "Root Word");

                rootPopup.dismiss();
                // The search runs in the background, and its result replaces the verse list when
                // it finishes.
                new VerseLoader().execute(selectedRoot);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are attached here, after onCreateView has built the popups and list, and both
        // popups report to onItemClick.
        letterPopup.setOnItemClickListener(this);
        rootPopup.setOnItemClickListener(this);
        versesList.setOnChildClickListener(this);
    }
}
