/*
 * Lists CaseWiseData entries in a filterable drop-down, keeping its own full list and a filtered
 * list instead of the base ArrayAdapter storage. CaseFilter builds a new filtered list from the
 * full list, publishResults swaps it in, and getCount and getItem read only that filtered list.
 * Tapping a row's flag icon passes that row's case number to the StringSelectionListener.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.tallevan.sehatkahani.utils.DialogUtils.StringSelectionListener;
import com.sehatkahani.corp.app.R;

import java.util.ArrayList;
import java.util.List;

public class FilterableCaseAdapter extends ArrayAdapter<CaseWiseData> implements Filterable {
    /**
     * Full, unfiltered list, copied from the constructor argument, so later changes to the
     * caller's list are not seen here.
     */
    private List<CaseWiseData> items;
    /**
     * What the adapter displays; it starts as a copy of all items and is replaced whole on each
     * filter result.
     */
    private List<CaseWiseData> filteredItems;
    private StringSelectionListener listener;
    private Filter filter;

    public FilterableCaseAdapter(Context context, ArrayList<CaseWiseData> items, StringSelectionListener l){

        // No list goes to the base class, so its own storage stays empty and every count and
        // lookup must go through the overrides below.
        super(context, 0);
        this.items = new ArrayList<>(items);
        filteredItems = new ArrayList<>(this.items);

        listener = l;
    }

    /**
     * Appends to the full list only; the new entry appears once a filter pass rebuilds
     * filteredItems, because getCount reads that list.
     */
    @Override
    public void add(CaseWiseData object) {
        items.add(object);
        notifyDataSetChanged();
    }
    @Override
    public CaseWiseData getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    /**
     * Created on first use and then reused, so every filter request goes through the same
     * CaseFilter.
     */
    @Override
    public Filter getFilter() {
        if(filter==null){
            filter = new CaseFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.caselistview, parent, false);
        }

        // Get the data item for this position
        ImageView imageView = (ImageView)convertView.findViewById(R.id.image_view_flag);
        TextView caseNumberView = (TextView) convertView.findViewById(R.id.text_view_name);
        // Populate the data into the template view using the data object
        CaseWiseData item = getItem(position);
        if(item!=null){
            // Rows whose id is "-1" keep an invisible icon and show their number; other rows show
            // the flag drawable.
            if (item.getId().equals("-1")){
                imageView.setVisibility(View.INVISIBLE);
                caseNumberView.setText(""+item.getCaseNumber());
            }else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.vector_smart_object_copy_3);
                caseNumberView.setText(""+item.getCaseNumber());
            }

        }
        // Attached again on each bind so a recycled view reports its current row's case number.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelected(item.getCaseNumber());
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    private class CaseFilter extends Filter {
        /**
         * Runs off the main thread, as the Filter contract requires, and reads items while it
         * builds the result; the result is always a new list, never filteredItems itself.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if(constraint!=null && constraint.length()!=0){
                List<CaseWiseData> tempList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    CaseWiseData p = items.get(i);
                    String fullSearchable = p.getCaseNumber().toString().toLowerCase();
                    String searchableText = constraint.toString().toLowerCase();

                    // Matching is a case-insensitive substring test on the case number text; for
                    // example, typing "12" keeps 3120 and 12 but drops 131.
                    if (fullSearchable.contains(searchableText) || fullSearchable.startsWith(searchableText) || fullSearchable.contentEquals(searchableText)) {
                        tempList.add(p);
                    }
                }
                filterResults.values=tempList;
                filterResults.count = tempList.size();
            }else{
                // A null or empty constraint restores every item as a fresh copy.
                List<CaseWiseData> filterList = new ArrayList<>(items);
                filterResults.values=filterList;
                filterResults.count = filterList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the main thread; replacing the reference and then notifying keeps getCount
            // and getItem in step with the rows shown.
            filteredItems = (List<CaseWiseData>) results.values;
            AppLogger.logDebug("CustomArrayAdapter",String.valueOf(results.values));
            AppLogger.logDebug("CustomArrayAdapter",String.valueOf(results.count));
            notifyDataSetChanged();
        }
    }
}
