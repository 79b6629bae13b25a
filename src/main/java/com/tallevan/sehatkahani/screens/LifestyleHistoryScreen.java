/*
 * Shows a patient's lifestyle history as expandable sections for medications, physical activities
 * and social activities. The rows are built from the mixed item list held by
 * LifestyleHistoryFragment. onPrepare finds the views and asks the host to load. showList then
 * either shows the empty text or converts each item into a row and groups the rows into sections,
 * taking each section's total from the host's counts. Each row's id is that item's index in the
 * host list, so a tap maps back to the original object. A row with id -1 means "view more" and
 * opens the host's full list for its section.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.adapters.MedicationExpandableAdapter;
import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.ChildMedication;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.ParentMedication;
import com.tallevan.sehatkahani.listeners.ChildMedicationListener;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.util.CollectionUtils;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class LifestyleHistoryScreen extends BaseFragment implements ChildMedicationListener {
    private RecyclerView recyclerView;
    private MedicationExpandableAdapter adapter;
    private TextView emptyView;
    /**
     * The three row lists are recreated on every call to loadMedicationSections, so stale rows
     * never carry over.
     */
    private ArrayList<ChildMedication> medications;
    private ArrayList<ChildMedication> physicalActivities;
    private ArrayList<ChildMedication> socialActivities;

    public LifestyleHistoryScreen(BaseView parent) {
        super(parent);
    }

    /**
     * Appends a "view more" row with id -1 whose text is the section title. For example, a count
     * of 8 adds the row, while a count of 5 or less adds nothing. It runs after the section is
     * built, on the same list instance.
     */
    private void addViewMoreItem(ArrayList<ChildMedication> childMedication, int count, String parentTitle) {
        if (count > 5) {
            ChildMedication generic = new ChildMedication();
            generic.setId(-1);
            generic.setText(parentTitle,"","");
            childMedication.add(generic);
        }
    }

    private ArrayList<ParentMedication> buildSections() {
        int count;
        ArrayList<ParentMedication> sections = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(medications)) {
            // Counts come from the host under the keys "medications", "physical" and "social".
            // They are totals compared against 5, not the number of rows held here.
            count = ((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).getCounts().get("medications");
            sections.add(new ParentMedication(AppUtils.getString(R.string.tab_current_medication), count, medications));
            addViewMoreItem(medications,count,getString2(R.string.tab_current_medication));
        }
        if (!CollectionUtils.isCollectionEmpty(physicalActivities)) {
            count = ((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).getCounts().get("physical");
            sections.add(new ParentMedication(AppUtils.getString(R.string.tab_physical_activity), ((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).getCounts().get("physical"), physicalActivities));
            addViewMoreItem(physicalActivities,count,getString2(R.string.tab_physical_activity));
        }
        if (!CollectionUtils.isCollectionEmpty(socialActivities)) {
            count = ((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).getCounts().get("social");
            sections.add(new ParentMedication(AppUtils.getString(R.string.tab_social_activity), ((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).getCounts().get("social"), socialActivities));
            addViewMoreItem(socialActivities,count,getString2(R.string.tab_social_activity));
        }
        return sections;
    }

    private void setupViews() {
        recyclerView = findView(R.id.recyclerViewMedication);
        emptyView = findView(R.id.txtNoDescription);
    }

    private void openDetails(Object parcelable) {
        // The dialog opens in "view" mode. The object goes under "keySelectedObj", which is the
        // key the detail dialogs read.
        Bundle args = new Bundle();
        args.putString("ViewType", "view");
        com.tallevan.sehatkahani.search.base.BaseFragment dialog = null;
        // The runtime type of the object decides the dialog: medications get the medication detail
        // dialog, and activities get the lifestyle item dialog.
        if (parcelable instanceof Medication) {
            args.putParcelable("keySelectedObj", (Medication) parcelable);
            dialog = new MedicationDetailDialogFragment();
        } else if (parcelable instanceof ActivityPhysicalSocial) {
            args.putParcelable("keySelectedObj", (ActivityPhysicalSocial) parcelable);
            dialog = new LifestyleItemDialogFragment();
        }
        FragmentTransaction fm = getHostActivity().getSupportFragmentManager().beginTransaction();
        dialog.setArguments(args);
        // Any fragment already showing under the "dialog" tag is removed in the same transaction,
        // so only one detail dialog is open at a time. The transaction is added to the back stack,
        // and show commits it.
        Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fm.remove(prev);
        }
        fm.addToBackStack(null);
        dialog.show(fm, "dialog");
    }

    public List<ParentMedication> loadMedicationSections() {
        medications = new ArrayList<>();
        physicalActivities = new ArrayList<>();
        socialActivities = new ArrayList<>();
        // i advances for every host item, including items of neither type, so each row id equals
        // that item's index. For example, the third item gets id 2, which maps back through
        // getHistoryItems().get(2).
        int i = 0;
        for (Object object : ((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).getHistoryItems()) {
            ChildMedication childMedication = new ChildMedication();
            childMedication.setId(i++);
            if (object instanceof Medication) {
                Medication medication = (Medication) object;
                childMedication.setText(medication.getDrugName(), medication.getDosage(), medication.getComments());
                childMedication.setLabels(getString2(R.string.dosage), getString2(R.string.additional_comments));
                medications.add(childMedication);
            } else if (object instanceof ActivityPhysicalSocial) {
                ActivityPhysicalSocial activity = (ActivityPhysicalSocial) object;
                childMedication.setText(activity.getName(),"",activity.getFrequency());
                // Activities have no middle value, so the first label is null and the middle text
                // is empty.
                childMedication.setLabels(null,AppUtils.getString(R.string.type_frequency));
                // Only the type "physical" goes to physical activities. Every other type is
                // treated as social.
                if (activity.getType().equals("physical")) {
                     physicalActivities.add(childMedication);
                } else {
                    socialActivities.add(childMedication);
                }
            }
        }
        return buildSections();
    }
    public void showList() {
        // The empty check uses the host's raw item list. Otherwise a new layout manager and
        // adapter are built on each call from freshly computed sections.
        if (CollectionUtils.isCollectionEmpty(((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).getHistoryItems())) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).getContext());
            adapter = new MedicationExpandableAdapter(loadMedicationSections(),this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onChildMedicationSelected(ChildMedication childMedication) {
        // The -1 sentinel opens the host's full list for the row's title, which is the section
        // name. Any other id is an index into the host's items.
        if (childMedication.getId() == -1) {
            ((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).openHistoryList(childMedication.getTitle());
        } else {
            openDetails(((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).getHistoryItems().get(childMedication.getId()));
        }
    }

    @Override
    public void onPrepare() {
        setupViews();
        ((com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment) host).loadMedications();
    }

    @Override
    public void onLoadContent() {
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_patient_lifestyle_history;
    }
}
