/*
 * Runs one tab of a patient's past-history list: allergies, surgical treatments, immunizations,
 * past diseases or family history. The tab is chosen by comparing the host fragment's page title
 * against the tab string resources. The host fragment loads, saves and deletes records, and
 * showItems applies each page of results to the shared items list. Lookup lists arrive through
 * onLookupsLoaded and are kept for the add and edit dialogs. Of the listener callbacks, onSuccess
 * starts a delete, onFailure opens a read-only dialog, onCancel opens an edit dialog and
 * onProgress toggles row selection. Add and update dialogs receive this screen as presenter, and
 * its submit methods forward their input to the host fragment.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.adapters.PastHistoryAdapter;
import com.tallevan.sehatkahani.callbacks.AllergyListener;
import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.FamilyHistoryListener;
import com.tallevan.sehatkahani.callbacks.ImmunizationListener;
import com.tallevan.sehatkahani.callbacks.LookupListener;
import com.tallevan.sehatkahani.callbacks.PastDiseaseListener;
import com.tallevan.sehatkahani.callbacks.SurgicalTreatmentListener;
import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.PatientPastHistory;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.tallevan.sehatkahani.listeners.ObjectResponseListener;
import com.tallevan.sehatkahani.service.input.AllergyInput;
import com.tallevan.sehatkahani.service.input.FamilyHistoryInput;
import com.tallevan.sehatkahani.service.input.ImmunizationInput;
import com.tallevan.sehatkahani.service.input.PastDiseaseInput;
import com.tallevan.sehatkahani.service.input.SurgicalTreatmentInput;
import com.tallevan.sehatkahani.utils.FragmentNavigator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance implements every listener interface, so the same object can be given to the adapter
 * and, as presenter, to each add or update dialog.
 */
public class PatientPastHistoryScreen extends BaseScreen implements ObjectResponseListener, LookupListener, SurgicalTreatmentListener, AllergyListener, ImmunizationListener, FamilyHistoryListener, PastDiseaseListener {

    LinearLayoutManager layoutManager;
    private PastHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private EndlessRecyclerViewScrollListener scrollListener;
    private FloatingActionButton addButton;
    /**
     * Holds the record last passed to onSuccess for deletion. removeSelectedItem later takes this
     * exact object out of items.
     */
    private Object selectedObject;
    private TextView emptyView;
    /**
     * Each list stays null until its lookup type arrives through onLookupsLoaded. Whatever it
     * holds at that moment, null included, is what goes into an add or update dialog's bundle.
     */
    private ArrayList<LookupData> surgeryLookups, allergyLookups, allergyReactionLookups, boosterLookups, vaccinationLookups, diseaseLookups, familyRelationLookups;
    private List<Object> items;
    private SwipeRefreshLayout refreshLayout;
    private String tabName;
    private final String surgicalTreatmentDialogTag = "surgicaltreatmentdialog";
    private final String pastDiseaseDialogTag = "pastdiseasedialog";
    private final String allergyDialogTag = "allergydialog";
    private final String immunizationDialogTag = "immunizationdialog";
    private final String familyHistoryDialogTag = "familyhistorydialog";
    /**
     * Set by a swipe-refresh and cleared by showItems, so repeated swipes in between start no
     * second reload.
     */
    private boolean refreshing = false;
    /**
     * Set while a read-only dialog is being opened, and cleared 500 ms later by a posted runnable.
     */
    private boolean clickLocked = false;

    /**
     * The view must be a PatientPastHistoryFragment, otherwise the cast throws ClassCastException.
     * Its page title, read once here, fixes the tab for the screen's whole life.
     */
    public PatientPastHistoryScreen(BaseView view) {
        super(view);
        this.tabName = ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) view).getPageTitle();
    }

    /**
     * Unlike the direct host casts elsewhere, this check returns null for any other host type.
     * Only the submit methods use it, and they do nothing when it returns null.
     */
    private com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment getHostFragment() {
        if (host instanceof com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) {
            return (com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host;
        } else {
            return null;
        }
    }

    /**
     * items starts empty here, so the first loads in onPrepare ask for offset 0.
     */
    private void initViews() {
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.recyclerViewSurgicalTreatment);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        layoutManager = new LinearLayoutManager(getHostActivity());

        recyclerView.setLayoutManager(layoutManager);
        adapter = new PastHistoryAdapter(items, this);
        recyclerView.setAdapter(adapter);

        addButton = (FloatingActionButton) findView(R.id.fab);
        emptyView = (TextView) findView(R.id.empty_view);
    }

    /**
     * In add and update modes the dialog gets the allergy and reaction lookups and this screen as
     * presenter. "view" mode passes only the record and the mode. Because of the cast, add and
     * update callers must pass an AllergyFragment. A null allergy, as in add mode, leaves out the
     * "keySelectedObj" entry.
     */
    private void showAllergyDialog(DialogFragment fragment, String viewType, Allergy allergy) {
        Bundle bundle = new Bundle();
        if (allergy != null) {
            bundle.putParcelable("keySelectedObj", allergy);
        }
        bundle.putString("ViewType", viewType);

        if (!viewType.equals("view")) {
            bundle.putParcelableArrayList("lookupDetails", allergyLookups);
            bundle.putParcelableArrayList("lookupDetails2", allergyReactionLookups);
            ((AllergyFragment) fragment).setPresenter(this);
        }
        FragmentNavigator.replaceFragment(allergyDialogTag, bundle, fragment, getHostActivity());
    }

    /**
     * Uses the same bundle layout as the allergy dialog, but with only the disease lookups. Add
     * and update modes require a PastDiseaseFragment.
     */
    private void showPastDiseaseDialog(DialogFragment fragmentManager, String viewType, PastDisease pastDisease) {
        Bundle bundle = new Bundle();

        if (pastDisease != null) {
            bundle.putParcelable("keySelectedObj", pastDisease);
        }
        bundle.putString("ViewType", viewType);

        if (!viewType.equals("view")) {
            bundle.putParcelableArrayList("lookupDetails", diseaseLookups);
            ((PastDiseaseFragment) fragmentManager).setPastDiseaseService(this);
        }

        FragmentNavigator.replaceFragment(pastDiseaseDialogTag, bundle, fragmentManager, getHostActivity());

    }

    /**
     * Add and update modes get the surgery lookups and must be given a SurgicalTreatmentFragment.
     */
    private void showSurgicalTreatmentDialog(DialogFragment fragmentManager, String viewType, SurgicalTreatment surgicalTreatment) {
        Bundle bundle = new Bundle();
        if (surgicalTreatment != null) {
            bundle.putParcelable("keySelectedObj", surgicalTreatment);
        }
        bundle.putString("ViewType", viewType);
        if (!viewType.equals("view")) {
            bundle.putParcelableArrayList("lookupDetails", surgeryLookups);
            ((SurgicalTreatmentFragment) fragmentManager).setPresenter(this);
        }
        FragmentNavigator.replaceFragment(surgicalTreatmentDialogTag, bundle, fragmentManager, getHostActivity());
    }

    /**
     * "lookupDetails" carries the vaccination lookups and "lookupDetails2" the booster lookups.
     * Add and update modes require an ImmunizationDialogFragment.
     */
    private void showImmunizationDialog(DialogFragment fragmentManager, String viewType, Immunization immunization) {
        Bundle bundle = new Bundle();

        if (immunization != null) {
            bundle.putParcelable("keySelectedObj", immunization);
        }
        bundle.putString("ViewType", viewType);

        if (!viewType.equals("view")) {
            bundle.putParcelableArrayList("lookupDetails", vaccinationLookups);
            bundle.putParcelableArrayList("lookupDetails2", boosterLookups);
            ((ImmunizationDialogFragment) fragmentManager).setImmunizationListener(this);
        }
        FragmentNavigator.replaceFragment(immunizationDialogTag, bundle, fragmentManager, getHostActivity());
    }

    /**
     * "lookupDetails" reuses the disease lookups and "lookupDetails2" carries the family
     * relations. Add and update modes require a FamilyHistoryView.
     */
    private void showFamilyHistoryDialog(DialogFragment fragmentManager, String viewType, FamilyHistory familyHistory) {
        Bundle bundle = new Bundle();
        if (familyHistory != null) {
            bundle.putParcelable("keySelectedObj", familyHistory);
        }
        bundle.putString("ViewType", viewType);

        if (!viewType.equals("view")) {
            bundle.putParcelableArrayList("lookupDetails", diseaseLookups);
            bundle.putParcelableArrayList("lookupDetails2", familyRelationLookups);
            ((FamilyHistoryView) fragmentManager).setPresenter(this);
        }
        FragmentNavigator.replaceFragment(familyHistoryDialogTag, bundle, fragmentManager, getHostActivity());
    }

    /**
     * Asks the host for the next page when scrolling calls onLoadMore, but only while the host
     * reports more pages.
     */
    private void setupEndlessScroll() {
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page) {

                // The loading row is turned on first, which is why the offset passed below is
                // adapter.getItemCount() - 1. That value is the adapter count minus the row just added.
                if (((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).hasMorePages()) {
                    adapter.setLoading(true);

                    // Calling notifyDataSetChanged during a RecyclerView layout pass throws
                    // IllegalStateException. So while a layout is running, the reset goes through
                    // scheduleAdapterRefresh instead. Either way the reset runs on a later
                    // main-thread turn, not right here.
                    if (recyclerView.isComputingLayout())
                        scheduleAdapterRefresh();
                    else
                        recyclerView.post(() -> {
                            adapter.setLoading(false);
                            adapter.notifyDataSetChanged();
                        });

                    // Because both resets are deferred, getItemCount() below still counts the
                    // loading row. For example, with 10 records the count is 11 and offset 10 is
                    // requested.
                    if (tabName.equals(getString2(R.string.tab_allergy))) {
                        ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadAllergies(adapter.getItemCount() - 1);
                    }

                    if (tabName.equals(getString2(R.string.tab_surgical_treatment))) {
                        ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadSurgicalTreatments(adapter.getItemCount() - 1);
                    }

                    if (tabName.equals(getString2(R.string.tab_immunization))) {
                        ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadImmunizations(adapter.getItemCount() - 1);
                    }
                    if (tabName.equals(getString2(R.string.tab_past_disease))) {
                        ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadPastDiseases(adapter.getItemCount() - 1);
                    }

                    if (tabName.equals(getString2(R.string.tab_family_History))) {
                        ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadFamilyHistory(adapter.getItemCount() - 1);
                    }

                    // true reports that a load was started. false, returned when the host has no
                    // more pages, leaves the adapter untouched.
                    return true;
                }

                return false;
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Hides the list and shows the tab's "nothing found" text. showItems calls it for an empty
     * first page, and removeSelectedItem calls it after the last row is removed.
     */
    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        if (tabName.equals(getString2(R.string.tab_allergy))) {
            emptyView.setText(getHostActivity().getResources().getString(R.string.no_allergy_found));
        }
        if (tabName.equals(getString2(R.string.tab_surgical_treatment))) {
            emptyView.setText(getHostActivity().getResources().getString(R.string.no_surgical_treatment_found));
        }
        if (tabName.equals(getString2(R.string.tab_immunization))) {
            emptyView.setText(getHostActivity().getResources().getString(R.string.no_immunization_found));
        }
        if (tabName.equals(getString2(R.string.tab_past_disease))) {
            emptyView.setText(getHostActivity().getResources().getString(R.string.no_past_disease_found));
        }

        if (tabName.equals(getString2(R.string.tab_family_History))) {
            emptyView.setText(getHostActivity().getResources().getString(R.string.no_family_history_found));
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_patient_past_history;
    }

    /**
     * Each tab starts its first page at offset 0, because initViews has just created an empty
     * items list. The tab's lookups are requested alongside. The family-history tab requests
     * disease lookups as well, since its dialog needs both diseases and relations.
     */
    @Override
    protected void onPrepare() {
        initViews();
        if (tabName.equals(getString2(R.string.tab_allergy))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadAllergies(items.size());
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("allergy", this);
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("allergyReaction", this);
        }
        if (tabName.equals(getString2(R.string.tab_surgical_treatment))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadSurgicalTreatments(items.size());
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("surgery", this);
        }
        if (tabName.equals(getString2(R.string.tab_immunization))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadImmunizations(items.size());
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("vaccination", this);
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("booster", this);
        }

        if (tabName.equals(getString2(R.string.tab_past_disease))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadPastDiseases(items.size());
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("disease", this);
        }

        if (tabName.equals(getString2(R.string.tab_family_History))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadFamilyHistory(items.size());
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("disease", this);
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("familyRelation", this);
        }
    }

    /**
     * Points the add button at the current tab's add dialog, building a new fragment on each tap
     * with no record attached.
     */
    @Override
    protected void onLoadContent() {
        if (tabName.equals(getString2(R.string.tab_allergy)))
            addButton.setOnClickListener(view -> showAllergyDialog(new AllergyFragment(), "add", null));

        if (tabName.equals(getString2(R.string.tab_surgical_treatment)))
            addButton.setOnClickListener(view -> showSurgicalTreatmentDialog(new SurgicalTreatmentFragment(), "add", null));

        if (tabName.equals(getString2(R.string.tab_immunization)))
            addButton.setOnClickListener(view -> showImmunizationDialog(new ImmunizationDialogFragment(), "add", null));

        if (tabName.equals(getString2(R.string.tab_past_disease)))
            addButton.setOnClickListener(view -> showPastDiseaseDialog(new PastDiseaseFragment(), "add", null));

        if (tabName.equals(getString2(R.string.tab_family_History)))
            addButton.setOnClickListener(view -> showFamilyHistoryDialog(new FamilyHistoryView(), "add", null));


        // items is cleared first, so items.size() is 0 and every load below restarts from the
        // first page. The lookups are requested again too.
        refreshLayout.setOnRefreshListener(() -> {
            if (!refreshing) {
                refreshing = true;
                items.clear();
                adapter.notifyDataSetChanged();
                if (tabName.equals(getString2(R.string.tab_allergy))) {
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadAllergies(items.size());
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("allergy", this);
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("allergyReaction", this);
                }
                if (tabName.equals(getString2(R.string.tab_surgical_treatment))) {
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadSurgicalTreatments(items.size());
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("surgery", this);
                }
                if (tabName.equals(getString2(R.string.tab_immunization))) {
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadImmunizations(items.size());
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("vaccination", this);
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("booster", this);
                }
                if (tabName.equals(getString2(R.string.tab_past_disease))) {
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadPastDiseases(items.size());
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("disease", this);
                }
                if (tabName.equals(getString2(R.string.tab_family_History))) {
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadFamilyHistory(items.size());
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("disease", this);
                    ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).loadLookups("familyRelation", this);
                }
                // This hides only the screen's progress bar. The swipe spinner stays until
                // showItems resets it together with refreshing.
                hideProgress();
            }
        });

        setupEndlessScroll();
    }


    /**
     * Starts deleting the given record. Its id goes to this tab's delete call on the host, and the
     * row is flagged to show a progress bar. The object is kept in selectedObject so
     * removeSelectedItem can drop it later.
     */
    @Override
    public void onSuccess(Object selectedObject) {
        this.selectedObject = selectedObject;

        if (tabName.equals(getString2(R.string.tab_allergy))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).deleteAllergy2(((Allergy) selectedObject).getId());
            ((Allergy) selectedObject).setShowProgressBar(true);
        }

        if (tabName.equals(getString2(R.string.tab_surgical_treatment))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).deleteSurgicalTreatment(((SurgicalTreatment) selectedObject).getId());
            ((SurgicalTreatment) selectedObject).setShowProgressBar(true);

        }

        if (tabName.equals(getString2(R.string.tab_immunization))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).deleteImmunization2(((Immunization) selectedObject).getId());
            ((Immunization) selectedObject).setShowProgressBar(true);
        }
        if (tabName.equals(getString2(R.string.tab_past_disease))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).deletePastDisease(((PastDisease) selectedObject).getId());
            ((PastDisease) selectedObject).setShowProgressBar(true);
        }

        if (tabName.equals(getString2(R.string.tab_family_History))) {
            ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).deleteFamilyHistory2(((FamilyHistory) selectedObject).getId());
            ((FamilyHistory) selectedObject).setShowProgressBar(true);
        }
        // A single full redraw picks up the progress flag just set on the row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens this tab's read-only dialog for the record. In "view" mode no lookups and no presenter
     * are attached. clickLocked makes any call within 500 ms of an opening do nothing.
     */
    @Override
    public void onFailure(Object obj) {
        if (!clickLocked) {
            clickLocked = true;
            if (tabName.equals(getString2(R.string.tab_allergy))) {
                showAllergyDialog(new PastAllergyDialogFragment(), "view", (Allergy) obj);
            }

            if (tabName.equals(getString2(R.string.tab_surgical_treatment))) {
                showSurgicalTreatmentDialog(new PastTreatmentDialog(), "view", (SurgicalTreatment) obj);
            }

            if (tabName.equals(getString2(R.string.tab_immunization))) {
                showImmunizationDialog(new ImmunizationDialog(), "view", (Immunization) obj);
            }

            if (tabName.equals(getString2(R.string.tab_past_disease))) {
                showPastDiseaseDialog(new PastDiseaseDialogFragment(), "view", (PastDisease) obj);
            }

            if (tabName.equals(getString2(R.string.tab_family_History))) {
                showFamilyHistoryDialog(new FamilyHistoryDialogFragment(), "view", (FamilyHistory) obj);
            }

            // Ignore further taps for half a second so the dialog opens only once
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 500);
        }
    }

    /**
     * Opens this tab's edit dialog in "update" mode, with the record, its lookups and this screen
     * as presenter. Unlike onFailure, there is no tap lock here.
     */
    @Override
    public void onCancel(Object object) {
        if (tabName.equals(getString2(R.string.tab_allergy))) {
            showAllergyDialog(new AllergyFragment(), "update", (Allergy) object);
        }

        if (tabName.equals(getString2(R.string.tab_surgical_treatment))) {
            showSurgicalTreatmentDialog(new SurgicalTreatmentFragment(), "update", (SurgicalTreatment) object);
        }

        if (tabName.equals(getString2(R.string.tab_immunization))) {
            showImmunizationDialog(new ImmunizationDialogFragment(), "update", (Immunization) object);
        }
        if (tabName.equals(getString2(R.string.tab_past_disease))) {
            showPastDiseaseDialog(new PastDiseaseFragment(), "update", (PastDisease) object);
        }
        if (tabName.equals(getString2(R.string.tab_family_History))) {
            showFamilyHistoryDialog(new FamilyHistoryView(), "update", (FamilyHistory) object);
        }
    }

    /**
     * Stores each list under its lookup type, and the field is left holding the passed list. Type
     * names the switch doesn't know are dropped. "disease" fills one field that both the
     * past-disease and family-history tabs read.
     */
    @Override
    public void onLookupsLoaded(ArrayList<LookupData> lookupData, String constantName) {
        switch (constantName) {

            case "allergy":
                allergyLookups = new ArrayList<>();
                allergyLookups = lookupData;
                break;
            case "allergyReaction":
                allergyReactionLookups = new ArrayList<>();
                allergyReactionLookups = lookupData;
                break;
            case "surgery":
                surgeryLookups = new ArrayList<>();
                surgeryLookups = lookupData;
                break;
            case "vaccination":
                vaccinationLookups = new ArrayList<>();
                vaccinationLookups = lookupData;
                break;
            case "booster":
                boosterLookups = new ArrayList<>();
                boosterLookups = lookupData;
                break;
            case "disease":
                diseaseLookups = new ArrayList<>();
                diseaseLookups = lookupData;
                break;
            case "familyRelation":
                familyRelationLookups = new ArrayList<>();
                familyRelationLookups = lookupData;
                break;
        }
    }

    /**
     * Keeps at most one row selected: every other row is cleared, then the row at position flips.
     * If row 2 is selected, tapping it again leaves none selected, and a later tap on row 3
     * selects only row 3. Every item must be a PatientPastHistory, and position must lie inside
     * items.
     */
    @Override
    public void onProgress(Object ob, int position) {
        for (int i = 0; i < items.size(); i++) {
            if (i != position) {
                ((PatientPastHistory) items.get(i)).setSelected(false);
            }
        }

        ((PatientPastHistory) items.get(position)).setSelected(!((PatientPastHistory) items.get(position)).isSelected());
        adapter.notifyDataSetChanged();
    }

    /**
     * This and the other submit methods hand the dialog's input and completion listener straight
     * to the host fragment. If the host is not a PatientPastHistoryFragment, the call is skipped
     * and the listener goes nowhere.
     */
    @Override
    public void submitSurgicalTreatment(SurgicalTreatmentInput input, String id, String protocol, File[] file, CompletionListener completionListener) {
        if (getHostFragment() != null) {
            //Submit Details
            getHostFragment().saveSurgicalTreatment(input, id, protocol, file, completionListener);
        }
    }

    @Override
    public void submitAllergy(AllergyInput input, String id, String protocol, CompletionListener completionListener) {
        if (getHostFragment() != null) {
            //Submit Details
            getHostFragment().saveAllergy(input, id, protocol, completionListener);
        }
    }

    @Override
    public void submitImmunization(ImmunizationInput input, String id, String protocol, CompletionListener completionListener) {
        if (getHostFragment() != null) {
            //Submit Details
            getHostFragment().saveImmunization(input, id, protocol, completionListener);
        }
    }

    @Override
    public void submitPastDisease(PastDiseaseInput input, String id, String type, File[] file, CompletionListener completionListener) {
        if (getHostFragment() != null) {
            //Submit Details
            getHostFragment().savePastDisease(input, id, type, file, completionListener);
        }
    }

    @Override
    public void submitFamilyHistory(FamilyHistoryInput input, String id, String protocol, CompletionListener completionListener) {
        if (getHostFragment() != null) {
            //Submit Details
            getHostFragment().saveFamilyHistory(input, id, protocol, completionListener);
        }
    }

    /**
     * Applies one page from the host, using the offset of the host's last list response to tell a
     * first page from a later one. Offset 0 resets the endless-scroll state and replaces items;
     * any other offset appends. For example, a first page of 10 leaves 10 items, and a next page
     * at offset 10 with 5 more gives 15.
     */
    public void showItems(List<Object> objects) {
        // The empty view appears only when the first page is empty. An empty later page keeps the
        // list visible.
        if (objects.isEmpty() && ((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).getLastListResponse().getOffset() == 0) {
            showEmptyView();

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // Stops the swipe spinner and clears refreshing in one step, so the next swipe can reload
        // again.
        refreshLayout.setRefreshing(refreshing = false);

        if (objects != null) {
            if (((com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment) host).getLastListResponse().getOffset() == 0) {
                scrollListener.resetState();
                items.clear();
            }
            items.addAll(objects);
            adapter.notifyDataSetChanged();
        }
        hideProgress();
    }

    public PastHistoryAdapter getAdapter() {
        return adapter;
    }

    public List<Object> getItems() {
        return items;
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    /**
     * Defers clearing the loading row to a later main-thread turn, through a new Handler bound to
     * the calling thread's looper.
     */
    public void scheduleAdapterRefresh() {
        new Handler().post(() -> {
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Removes the object stored by the latest onSuccess, matching with List.remove's equals check.
     * If that was the last row, the empty view is shown.
     */
    public void removeSelectedItem() {
        getItems().remove(getSelectedObject());
        getAdapter().notifyDataSetChanged();
        if (items.isEmpty()) {
            showEmptyView();
        }
    }
}
