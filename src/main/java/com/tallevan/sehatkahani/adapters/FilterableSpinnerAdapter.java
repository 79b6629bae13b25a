/*
 * A generic spinner adapter that filters its entries by their toString text, keeping a full list
 * and a filtered list beside the empty base ArrayAdapter storage. ItemFilter computes matches from
 * the full list and publishResults swaps them in, while getCount and getItem read only the
 * filtered list.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterableSpinnerAdapter<T> extends ArrayAdapter<T> implements Filterable {
    private List<T> items;
    private List<T> filteredItems;
    private Filter filter;

    public FilterableSpinnerAdapter(Context context, int simple_spinner_dropdown_item, T[] items) {
        // The resource id is passed as the row layout, but the array goes into this class's own
        // list rather than the base storage.
        super(context, simple_spinner_dropdown_item);
        this.items = new ArrayList<T>(Arrays.asList(items));
        filteredItems = new ArrayList<>(this.items);
    }

    /**
     * Only the full list grows, so the new entry appears after the next filter run.
     */
    @Override
    public void add(T object) {
        items.add(object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public T getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                List<T> tempList = new ArrayList<T>();
                for (int i = 0; i < items.size(); i++) {
                    T p = items.get(i);
                    // Each item is matched by its toString in lower case; for example, an item
                    // printing "Karachi" matches "RAC" because both sides are lowercased.
                    String fullSearchable = p.toString().toLowerCase();
                    String searchableText = constraint.toString().toLowerCase();

                    if (fullSearchable.contains(searchableText) || fullSearchable.startsWith(searchableText) || fullSearchable.contentEquals(searchableText)) {
                        tempList.add(p);
                    }
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                // Null or empty text yields a copy of all items, so the spinner shows everything
                // again.
                List<T> filterList = new ArrayList(items);
                filterResults.values = filterList;
                filterResults.count = filterList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Replaces the displayed list on the main thread, then redraws.
            filteredItems = (List<T>) results.values;
            Log.d("CustomArrayAdapter", String.valueOf(results.values));
            Log.d("CustomArrayAdapter", String.valueOf(results.count));
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
