/*
 * Shows mixed past-history entries in one list, choosing a view holder by each item's runtime
 * class. getItemViewType maps FamilyHistory, SurgicalTreatment, PastDisease and Immunization to
 * types 0 to 3 and anything else to 4, and onCreateViewHolder turns each type into the matching
 * holder, all sharing one ObjectResponseListener. The items list comes from BaseEntityAdapter.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.listeners.ObjectResponseListener;
import com.tallevan.sehatkahani.viewholders.AllergyViewHolder;
import com.tallevan.sehatkahani.viewholders.FamilyHistoryViewHolder;
import com.tallevan.sehatkahani.viewholders.ImmunizationViewHolder;
import com.tallevan.sehatkahani.viewholders.PastDiseaseViewHolder;
import com.tallevan.sehatkahani.viewholders.TreatmentViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class PastHistoryAdapter extends BaseEntityAdapter {

    private ObjectResponseListener listener;

    public PastHistoryAdapter(List items, ObjectResponseListener listener) {
        super(items);
        this.listener = listener;
    }

    /**
     * The header hooks return no layout and no holder, consistent with hasHeader returning false.
     */
    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View parent) {
        return null;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_patient_past_history;
    }

    /**
     * Always builds a FamilyHistoryViewHolder, whatever the item; the type-aware path is
     * onCreateViewHolder below.
     */
    @Override
    public BaseViewHolder createItemViewHolder(View parent) {
        return new FamilyHistoryViewHolder(parent, listener);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type uses the same item_patient_past_history layout; only the holder that binds it
        // differs.
        View v = inflateView(R.layout.item_patient_past_history, parent, viewType);

        switch (viewType) {
            case 0:
                return new FamilyHistoryViewHolder(v, listener);
            case 1:
                return new TreatmentViewHolder(v, listener);
            case 2:
                return new PastDiseaseViewHolder(v, listener);
            case 3:
                return new ImmunizationViewHolder(v, listener);
            default:
                // Type 4 and any unknown type fall back to AllergyViewHolder.
                return new AllergyViewHolder(v, listener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first matching class wins, so an item of any unlisted class becomes type 4.
        if (items.get(position) instanceof FamilyHistory) {
            return 0;
        } else if (items.get(position) instanceof SurgicalTreatment) {
            return 1;
        } else if (items.get(position) instanceof PastDisease) {
            return 2;
        } else if (items.get(position) instanceof Immunization) {
            return 3;
        }
        return 4;
    }
}
