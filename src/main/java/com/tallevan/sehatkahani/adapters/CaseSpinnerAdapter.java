/*
 * Shows CaseWiseData entries in a spinner, using one row layout for both the closed view and the
 * drop-down rows through getCaseView. Each row shows the case number, and tapping its flag icon
 * passes that row's item to the CaseWiseSelectionListener.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.listeners.CaseWiseSelectionListener;
import com.sehatkahani.corp.app.R;

import java.util.ArrayList;

public class CaseSpinnerAdapter extends ArrayAdapter<CaseWiseData> {
    /**
     * Receives the tapped row's item from each flag icon click.
     */
    CaseWiseSelectionListener listener;

    public CaseSpinnerAdapter(Context context, ArrayList<CaseWiseData> caseWiseDataArrayList, CaseWiseSelectionListener listener) {
        super(context, 0, caseWiseDataArrayList);
        this.listener = listener;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCaseView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCaseView(position, convertView, parent);
    }

    /**
     * Shared by getView and getDropDownView so both render the same way; convertView is reused
     * when the spinner supplies one, and the layout is inflated only otherwise.
     */
    private View getCaseView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.caselistview, parent, false);
        }

        // Get the data item for this position
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view_flag);
        TextView caseNumberView = (TextView) convertView.findViewById(R.id.text_view_name);
        // Populate the data into the template view using the data object
        CaseWiseData item = getItem(position);
        if (item != null) {
            // An id of "-1" hides the icon but keeps its space (INVISIBLE, not GONE), so the text
            // lines up with rows that show the icon; the text is set the same way in both
            // branches.
            if (item.getId().equals("-1")) {
                imageView.setVisibility(View.INVISIBLE);
                caseNumberView.setText("" + item.getCaseNumber());
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.vector_smart_object_copy_3);
                caseNumberView.setText("" + item.getCaseNumber());
            }
        }
        // The listener is attached again on every bind, so a reused view reports the item at its
        // current position; if getItem returned null, null is passed on.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCaseSelected(item);
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }
}
