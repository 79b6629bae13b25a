/*
 * Lists a patient's past medical history in an expandable list grouped into allergies, surgical
 * treatments, immunizations, past diseases and family history, and opens a detail dialog for a
 * tapped entry. The host PastHistoryFragment owns the data: its getHistoryItems list feeds
 * loadMedications, and its getCounts map supplies each group's total. onPrepare binds the views
 * and asks the host to load, and showMedications then builds the adapter, or shows the empty text
 * when the host has no items. Each row's id is its index in the host list, which
 * onChildMedicationSelected uses to find the item again, so that list must not change while the
 * rows are shown.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.adapters.MedicationExpandableAdapter;
import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.ChildMedication;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.ParentMedication;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.fragments.PastHistoryFragment;
import com.tallevan.sehatkahani.listeners.ChildMedicationListener;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.util.CollectionUtils;
import app.view.BaseView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedicalHistoryFragment extends BaseFragment implements ChildMedicationListener {

    private RecyclerView medicationRecyclerView;

    private MedicationExpandableAdapter adapter;

    /**
     * Rows for each group, rebuilt on every loadMedications call; a group left empty is omitted
     * from the list.
     */
    private ArrayList<ChildMedication> surgicalTreatments, pastDiseases, allergies, familyHistories, immunizations;

    private TextView emptyText;

    public MedicalHistoryFragment(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_patient_medical_history;
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    private void addShowMoreItem(ArrayList<ChildMedication> medications, int showMoreId, String title) {
        // Adds a "show more" row, titled with the group name, only when the group's total count is
        // above 5. A count of 8 appends it and a count of 5 does not. Its id of -1 cannot clash
        // with real row ids, which start at 0.
        if (showMoreId > 5) {
            ChildMedication showMore = new ChildMedication();
            showMore.setId(-1);
            showMore.setText(title, "", "");
            medications.add(showMore);
        }
    }

    private ArrayList<ParentMedication> buildParentMedications() {
        ArrayList<ParentMedication> parentMedications = new ArrayList<>();
        // Groups appear in this fixed order, whatever order the items came in from the host. Each
        // count key must be present in the host's counts map, because the Integer is unboxed to
        // int. The same count is passed to ParentMedication as the group's total.
        if (!CollectionUtils.isCollectionEmpty(allergies)) {
            int showMoreId = ((PastHistoryFragment)this.host).getCounts().get("allergies");
            addShowMoreItem(allergies, showMoreId, getString2(R.string.tab_allergy));
            parentMedications.add(new ParentMedication(AppUtils.getString(R.string.tab_allergy), showMoreId, allergies));
        }
        if (!CollectionUtils.isCollectionEmpty(surgicalTreatments)) {
            int showMoreId = ((PastHistoryFragment)this.host).getCounts().get("surgical-treatments/details");
            addShowMoreItem(surgicalTreatments, showMoreId, getString2(R.string.tab_surgical_treatment));
            parentMedications.add(new ParentMedication(AppUtils.getString(R.string.tab_surgical_treatment), ((PastHistoryFragment)this.host).getCounts().get("surgical-treatments/details"), surgicalTreatments));
        }
        if (!CollectionUtils.isCollectionEmpty(immunizations)) {
            int showMoreId = ((PastHistoryFragment)this.host).getCounts().get("immunizations");
            addShowMoreItem(immunizations, showMoreId, getString2(R.string.tab_immunization));
            parentMedications.add(new ParentMedication(AppUtils.getString(R.string.tab_immunization), ((PastHistoryFragment)this.host).getCounts().get("immunizations"), immunizations));
        }
        if (!CollectionUtils.isCollectionEmpty(pastDiseases)) {
            int showMoreId = ((PastHistoryFragment)this.host).getCounts().get("past-diseases/details");
            addShowMoreItem(pastDiseases, showMoreId, getString2(R.string.tab_past_disease));
            parentMedications.add(new ParentMedication(AppUtils.getString(R.string.tab_past_disease), ((PastHistoryFragment)this.host).getCounts().get("past-diseases/details"), pastDiseases));
        }
        if (!CollectionUtils.isCollectionEmpty(familyHistories)) {
            int showMoreId = ((PastHistoryFragment)this.host).getCounts().get("family-disease-histories");
            addShowMoreItem(familyHistories, showMoreId, getString2(R.string.tab_family_History));
            parentMedications.add(new ParentMedication(AppUtils.getString(R.string.tab_family_History), ((PastHistoryFragment)this.host).getCounts().get("family-disease-histories"), familyHistories));
        }
        return parentMedications;
    }

    @Override
    public void onLoadContent() {

    }

    @Override
    public void onPrepare() {
        // Binds first, so emptyText and the recycler exist when the loaded results are shown.
        bindViews();
        ((PastHistoryFragment)this.host).loadSurgicalTreatments();
    }

    //<editor-fold desc="Populate Medications Data">
    private void bindViews() {
        medicationRecyclerView = findView(R.id.recyclerViewMedication);
        emptyText = findView(R.id.txtNoDescription);
    }

    public List<ParentMedication> loadMedications() {
        surgicalTreatments = new ArrayList<>();
        pastDiseases = new ArrayList<>();
        allergies = new ArrayList<>();
        familyHistories = new ArrayList<>();
        immunizations = new ArrayList<>();
        ChildMedication childMedication;
        // id advances for every item, including types not matched below, so it always equals the
        // item's index in the host list. For example, the third item gets id 2 whatever its group.
        int id = 0;
        for (Object object : ((PastHistoryFragment)this.host).getHistoryItems()) {
            childMedication = new ChildMedication();
            childMedication.setId(id++);
            if (object instanceof SurgicalTreatment) {
                SurgicalTreatment surgicalTreatment = (SurgicalTreatment) object;
                // The date arrives as a string of epoch milliseconds, and a non-numeric value
                // makes parseLong throw NumberFormatException. It is formatted with the
                // day-month-year pattern from DateTimeUtils.
                long date = Long.parseLong(surgicalTreatment.getDate());
                SimpleDateFormat sdf = new SimpleDateFormat(DateTimeUtils.dateFormatDayMonthYear);
                childMedication.setText(surgicalTreatment.getSurgery().getLookupDetails()[0].getValue(), surgicalTreatment.getReason(), sdf.format(new Date(date)));
                childMedication.setLabels(getString2(R.string.reason), getString2(R.string.date));
                // Only surgical treatments and past diseases set the attachment flag, based on
                // whether any medical files are present.
                childMedication.setHasAttachment(surgicalTreatment.getMedicalFiles().size() > 0);
                surgicalTreatments.add(childMedication);
            } else if (object instanceof PastDisease) {
                PastDisease pastDisease = (PastDisease) object;
                // A past disease has no middle text. Its third text, shown under the treatment
                // label, is yes or no depending on whether medical files are attached.
                childMedication.setText(pastDisease.getDisease().getLookupDetails()[0].getValue(), "", getString2(pastDisease.getMedicalFiles().size() > 0 ? R.string.yes : R.string.no));
                childMedication.setLabels(null, getString2(R.string.treatment));
                childMedication.setHasAttachment(pastDisease.getMedicalFiles().size() > 0);
                pastDiseases.add(childMedication);
            } else if (object instanceof Allergy) {
                Allergy allergy = (Allergy) object;
                // An allergy row shows the allergy name, then the reaction, then the treatment
                // text.
                childMedication.setText(allergy.getAllergies().getLookupDetails()[0].getValue(), allergy.getAllergyReaction().getLookupDetails()[0].getValue(), allergy.getTreatment());
                childMedication.setLabels(getString2(R.string.allergies), getString2(R.string.treatment));
                allergies.add(childMedication);
            } else if (object instanceof FamilyHistory) {
                FamilyHistory familyHistory = (FamilyHistory) object;
                // A family history row shows the disease, no middle text, then the relation.
                childMedication.setText(familyHistory.getDisease().getLookupDetails()[0].getValue(), "", familyHistory.getRelation().getLookupDetails()[0].getValue());
                childMedication.setLabels(null, getString2(R.string.relations));
                familyHistories.add(childMedication);
            } else if (object instanceof Immunization) {
                Immunization immunization = (Immunization) object;
                // Same booster rule as ImmunizationDialog: a missing booster shows "none".
                String booster = immunization.getBooster() != null ? immunization.getBooster().getLookupDetails()[0].getValue() : getString2(R.string.none);
                childMedication.setText(immunization.getVaccination().getLookupDetails()[0].getValue(), booster, immunization.getBoosterQuantity());
                childMedication.setLabels(AppUtils.getString(R.string.booster_type), AppUtils.getString(R.string.no_booster));
                immunizations.add(childMedication);
            }
        }
        return buildParentMedications();
    }

    public void showMedications() {
        // Checks the host list rather than the built groups, so the empty text shows only when the
        // host has no items at all.
        if (CollectionUtils.isCollectionEmpty(((PastHistoryFragment)this.host).getHistoryItems())) {
            emptyText.setVisibility(View.VISIBLE);
            medicationRecyclerView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            medicationRecyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(((PastHistoryFragment)this.host).getContext());
            // A new adapter is created on each call, rebuilding every group from the host's
            // current items.
            adapter = new MedicationExpandableAdapter(loadMedications(), this);
            medicationRecyclerView.setLayoutManager(layoutManager);
            medicationRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onChildMedicationSelected(ChildMedication medication) {
        // The -1 id marks a show-more row and opens the host's full list for that group by its
        // title; any other id indexes back into the host list.
        if (medication.getId() == -1) {
            ((PastHistoryFragment)this.host).openHistoryList(medication.getTitle());
        } else {
            openDetailDialog(((PastHistoryFragment)this.host).getHistoryItems().get(medication.getId()));
        }
    }

    private void openDetailDialog(Object object) {
        FragmentTransaction transaction;
        com.tallevan.sehatkahani.search.base.BaseFragment dialogFragment = null;
        String dialog = "dialog";
        // Each of the five item types gets its own dialog class. Every one receives the item under
        // "keySelectedObj", from which ImmunizationDialog reads it back in onCreate, with
        // "ViewType" set to "view".
        if (object instanceof Allergy) {
            Allergy allergy = (Allergy) object;
            Bundle bundle = new Bundle();
            bundle.putString("ViewType", "view");
            bundle.putParcelable("keySelectedObj", allergy);
            dialogFragment = new PastAllergyDialogFragment();
            transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
            dialogFragment.setArguments(bundle);
        } else if (object instanceof SurgicalTreatment) {
            SurgicalTreatment treatment = (SurgicalTreatment) object;
            Bundle bundle = new Bundle();
            bundle.putString("ViewType", "view");
            bundle.putParcelable("keySelectedObj", treatment);
            dialogFragment = new PastTreatmentDialog();
            transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
            dialogFragment.setArguments(bundle);
        } else if (object instanceof PastDisease) {
            PastDisease disease = (PastDisease) object;
            Bundle bundle = new Bundle();
            bundle.putString("ViewType", "view");
            bundle.putParcelable("keySelectedObj", disease);
            dialogFragment = new PastDiseaseDialogFragment();
            transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
            dialogFragment.setArguments(bundle);
        } else if (object instanceof Immunization) {
            Immunization immunization = (Immunization) object;
            Bundle bundle = new Bundle();
            bundle.putString("ViewType", "view");
            bundle.putParcelable("keySelectedObj", immunization);
            dialogFragment = new ImmunizationDialog();
            transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
            dialogFragment.setArguments(bundle);
        } else if (object instanceof FamilyHistory) {
            FamilyHistory familyHistory = (FamilyHistory) object;
            Bundle bundle = new Bundle();
            bundle.putString("ViewType", "view");
            bundle.putParcelable("keySelectedObj", familyHistory);
            dialogFragment = new FamilyHistoryDialogFragment();
            transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
            dialogFragment.setArguments(bundle);
        } else {
            transaction = null;
        }
        // Replace any dialog that is already showing
        Fragment existingDailog = getHostActivity().getSupportFragmentManager().findFragmentByTag(dialog);
        if (existingDailog != null) {
            transaction.remove(existingDailog);
        }
        // Added to the back stack so that pressing back closes the dialog.
        transaction.addToBackStack(null);
        dialogFragment.show(transaction, dialog);
    }
    //</editor-fold>
}
