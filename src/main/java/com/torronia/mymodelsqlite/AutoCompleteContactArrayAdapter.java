/*
 * Drives an autocomplete field: the list of strings on screen is narrowed to entries that contain
 * the typed text, ignoring case, while an entry equal to the text is left out. The constructor
 * keeps the given list as the displayed list and copies it into mOriginalValues, which is the
 * unfiltered source. ArrayFilter builds a new list from that copy, and publishResults replaces
 * fullList with it. getCount and getItem then read the new list.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteContactArrayAdapter extends ArrayAdapter<String> implements Filterable {
    private   ArrayFilter          mFilter;
    private ArrayList<String>    mOriginalValues;           // Original Values
    private  ArrayList<String>    fullList;                     // Values to be displayed
    private Context mContext;

    public AutoCompleteContactArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);

        // The cast requires the caller to pass an ArrayList, or it throws ClassCastException. If
        // the list is null, mOriginalValues stays null and the filter fills it later.
        fullList = (ArrayList<String>)objects;
        if (fullList != null)
            mOriginalValues = new ArrayList<>(fullList);
    }

    @Override
    public int getCount() {
        return fullList.size();
    }

    @Override
    public String getItem(int idx) {
        return fullList.get(idx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first request and reused for every later call.
        if (mFilter == null)
            mFilter = new ArrayFilter();

        return mFilter;
    }

    private class ArrayFilter extends Filter {
        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Fills the unfiltered source from the current displayed list, but only if the
            // constructor did not already set it.
            if (mOriginalValues == null) {
                synchronized (lock) {
                    mOriginalValues = new ArrayList<>(fullList);
                }
            }

            // With no typed text the whole source is returned, as a fresh copy rather than the
            // source list itself.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<String> list = new ArrayList<>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // For example, with prefix "an": "Anna" lowers to "anna", which contains "an" and
                // differs from it, so it is kept. "AN" lowers to "an", which equals the prefix, so
                // it is dropped.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<String> values = mOriginalValues;
                int count = values.size();

                ArrayList<String> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    String strContactName = values.get(i);
                    String valueText = strContactName.toLowerCase();

                    // Keep values containing the prefix, but not an exact match
                    if ((valueText.contains(prefixString)) && (!valueText.toLowerCase().equals(prefixString)))  {
                        newValues.add(strContactName);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A result with no values leaves an empty displayed list rather than null.
            if (results.values != null)
                fullList = (ArrayList<String>) results.values;
            else
                fullList = new ArrayList<>();

            // A non-empty result refreshes the list; an empty one marks the data invalid.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }
}
