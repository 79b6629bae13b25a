/*
 * Shows medications as collapsible groups. Each group row is a TitleViewHolder showing the group
 * title and its item count, and each child row is a ChildMedicationViewHolder bound to one
 * ChildMedication and wired to the listener. The ExpandableRecyclerAdapter base supplies the flat
 * positions and child indexes used when binding; this class only creates and binds the two row
 * kinds.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.entities.ChildMedication;
import com.tallevan.sehatkahani.entities.ParentMedication;
import com.tallevan.sehatkahani.listeners.ChildMedicationListener;
import com.tallevan.sehatkahani.viewholders.ChildMedicationViewHolder;
import com.tallevan.sehatkahani.viewholders.TitleViewHolder;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ExpandableGroup;
import app.expandable.ExpandableRecyclerAdapter;

import java.util.List;

public class MedicationExpandableAdapter extends
        ExpandableRecyclerAdapter<TitleViewHolder, ChildMedicationViewHolder> {

    private ChildMedicationListener listener;

    public MedicationExpandableAdapter(List<? extends ExpandableGroup> groups, ChildMedicationListener listener) {
        super(groups);
        this.listener = listener;
    }

    @Override
    public void bindChildViewHolder(ChildMedicationViewHolder holder, int flatPosition, ExpandableGroup group,
                                      int childIndex) {

        // Every item in a group must be a ChildMedication, or this cast throws ClassCastException.
        // childIndex counts within the group, not the flat list.
        final ChildMedication child = (ChildMedication) group.getItems().get(childIndex);
        holder.bind(child);
    }


    @Override
    public void bindGroupViewHolder(TitleViewHolder holder, int flatPosition, ExpandableGroup group) {
        // Groups must be ParentMedication instances. For example, a group titled Fever with 3
        // items shows as Fever (3).
        ParentMedication medicationGroup = (ParentMedication) group;
        holder.setTitle(String.format("%s (%s)", medicationGroup.getTitle(), medicationGroup.getItemsListCount()));
    }

    @Override
    public ChildMedicationViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        // Both row kinds inflate with attachToRoot false, because RecyclerView adds the views
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_medication, parent, false);
        return new ChildMedicationViewHolder(view, listener);
    }

    @Override
    public TitleViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_medication, parent, false);
        return new TitleViewHolder(view);
    }
}
