/*
 * Feeds an ExpandableListView whose groups are chapter numbers and whose children are the verses
 * in one JSONArray that carry that chapterId. Children are not indexed up front. getChild and
 * getChildrenCount each serialize the whole verse array and run a JsonPath filter on the group's
 * chapter number, so every header or verse bind repeats that scan. Headers show the chapter
 * number, its marker in the Arabic typeface and the verse count. Child rows show the styled verse
 * text and the verse id.
 */
package com.zenvato.learnquran.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenvato.learnquran.MainActivity;
import com.zenvato.learnquran.R;
import com.zenvato.learnquran.util.AppUtils;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootsAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Elements are used as chapter numbers, and getGroupView casts them to int, so they must be
     * Integers.
     */
    private ArrayList groups;
    private JSONArray verses;

    public RootsAdapter(Context context, ArrayList groups, JSONArray verses) {
        this.groups = groups;
        this.verses = verses;
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object verse = null;

        try {
            // Verses of the group's chapter
            String query = "$[*][?(@.chapterId == " + getGroup(groupPosition) + ")]";

            // JsonPath returns the matches as a Java object, and its toString is parsed back into
            // a JSONArray. For group 2 the filter keeps only objects whose chapterId is 2, and
            // childPosition indexes into those in array order.
            JSONArray groupVerses = new JSONArray(JsonPath.read(verses.toString(), query).toString());
            verse = groupVerses.get(childPosition);
        } catch (JSONException e) {
            // Suppress
        }

        return verse;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        VerseViews views;

        // A new row is inflated only when none is offered for reuse. Its TextViews are kept in the
        // view's tag as a VerseViews.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_roots_verse, null, false);

            views = new VerseViews();

            views.verseText = (TextView) view.findViewById(R.id.roots_verse);
            views.verseIdView = (TextView) view.findViewById(R.id.verseId);

            view.setTag(views);
        } else {
            views = (VerseViews) view.getTag();
        }

        // The typeface is set on every bind, reused rows included.
        views.verseText.setTypeface(MainActivity.getPrimaryTypeface(context));

        JSONObject verse = (JSONObject) getChild(groupPosition, childPosition);

        try {
            Spanned spanned = AppUtils.toSpanned(verse.getString("verse"));
            // highlightAllahSpans receives the raw verse string, a SpannableString of its
            // AppUtils.toSpanned form and a sans-serif TypefaceSpan to apply.
            views.verseText.setText(AppUtils.highlightAllahSpans(verse.getString("verse"), new SpannableString(spanned), new TypefaceSpan("sans-serif")));
            views.verseIdView.setText(verse.getInt("verseId") + ".");
        } catch (JSONException e) {
            // Suppress
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;

        try {
            String query = "$[*][?(@.chapterId == " + getGroup(groupPosition) + ")]";

            // Runs the same filter as getChild but keeps only the match count, or 0 if the result
            // cannot be parsed back.
            JSONArray verses = new JSONArray(JsonPath.read(this.verses.toString(), query).toString());
            count = verses.length();
        } catch (JSONException e) {
            // Suppress
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        HeaderViews headerViews;

        if (view == null) {
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_roots_verse_header, null, false);

                headerViews = new HeaderViews();

                headerViews.chapterIdView = (TextView) view.findViewById(R.id.chapterId);
                headerViews.chapterNameView = (TextView) view.findViewById(R.id.chapter);
                headerViews.verseCountView = (TextView) view.findViewById(R.id.verse_count);

                view.setTag(headerViews);
            }

            catch (Exception e ) {
                return view;
            }
        }

        try {
            headerViews = (HeaderViews) view.getTag();

            headerViews.chapterNameView.setTypeface(MainActivity.getArabicTypeface(context));
            // The (int) cast unboxes the group's Integer. AppUtils.getVerseMarker maps the chapter
            // number to the text shown in the Arabic typeface.
            headerViews.chapterNameView.setText(AppUtils.getVerseMarker((int) getGroup(groupPosition)));

            headerViews.chapterIdView.setText(getGroup(groupPosition).toString()+".");
            // Counting the verses runs the full JsonPath query again for this header.
            headerViews.verseCountView.setText(Integer.toString(getChildrenCount(groupPosition)));
        }

        catch (Exception e) {
            // Suppress
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * These holders are kept in view tags so reused rows skip findViewById.
     */
    private class HeaderViews {
        TextView chapterIdView;
        TextView chapterNameView;
        TextView verseCountView;
    }

    private class VerseViews {
        TextView verseIdView;
        TextView verseText;
    }
}
