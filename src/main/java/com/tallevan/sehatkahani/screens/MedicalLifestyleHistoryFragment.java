/*
 * Shows a scrollable, paged list of medical and lifestyle history entries for the host activity,
 * and opens a read-only detail dialog for whichever entry is tapped. onPrepare builds the list,
 * sets the title, shows the spinner and asks the host for the first batch. The host hands each
 * batch back through addMedications, which appends it to the adapter. The scroll listener added in
 * onLoadContent asks for further batches, using the current item count as the offset. That
 * listener reuses layoutManager, so initViews must have run before onLoadContent.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.activities.MedicalLifestyleHistoryListActivity;
import com.tallevan.sehatkahani.adapters.ChildMedicationAdapter;
import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.ChildMedication;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.listeners.ChildMedicationListener;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.ui.base.BaseScreen;
import app.view.BaseView;
import com.tallevan.sehatkahani.search.base.BaseFragment;

import java.util.List;

public class MedicalLifestyleHistoryFragment extends BaseScreen implements ChildMedicationListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ChildMedicationAdapter adapter;
    /**
     * Created in onLoadContent and bound to layoutManager so it can tell when the list nears its
     * end.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    private TextView titleText;

    public MedicalLifestyleHistoryFragment(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_medical_lifestyle_history_activity;
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerViewMedication);
        titleText = (TextView) findView(R.id.txtTitle);

        // Kept in a field because the endless scroll listener needs this same manager to track
        // visible positions.
        layoutManager = new LinearLayoutManager(getHostActivity());

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChildMedicationAdapter(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    /**
     * Picks the dialog class and parcels the object by its runtime type, always in "view" mode
     * under the key "keySelectedObj".
     */
    private void showDetailDialog(Object object) {
        Bundle bundle = new Bundle();
        BaseFragment dialog = null;
        bundle.putString("ViewType", "view");

        if (object instanceof Allergy) {
            bundle.putParcelable("keySelectedObj", (Allergy) object);
            dialog = new PastAllergyDialogFragment();
        } else if (object instanceof SurgicalTreatment) {
            bundle.putParcelable("keySelectedObj", (SurgicalTreatment) object);
            dialog = new PastTreatmentDialog();
        } else if (object instanceof PastDisease) {
            bundle.putParcelable("keySelectedObj", (PastDisease) object);
            dialog = new PastDiseaseDialogFragment();
        } else if (object instanceof Immunization) {
            bundle.putParcelable("keySelectedObj", (Immunization) object);
            dialog = new ImmunizationDialog();
        } else if (object instanceof FamilyHistory) {
            bundle.putParcelable("keySelectedObj", (FamilyHistory) object);
            dialog = new FamilyHistoryDialogFragment();
        } else if (object instanceof ActivityPhysicalSocial) {
            bundle.putParcelable("keySelectedObj", (ActivityPhysicalSocial) object);
            dialog = new LifestyleItemDialogFragment();
        } else if (object instanceof Medication) {
            bundle.putParcelable("keySelectedObj", (Medication) object);
            dialog = new MedicationDetailDialogFragment();
        }

        FragmentTransaction transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
        dialog.setArguments(bundle);
        // Any dialog already showing under the shared tag is removed in the same transaction, so
        // at most one detail dialog is open at a time.
        Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag("KEY_DIALOG");

        if (prev != null) {
            transaction.remove(prev);
        }

        // Adding the transaction to the back stack lets the back button dismiss the dialog.
        transaction.addToBackStack(null);
        dialog.show(transaction, "KEY_DIALOG");
    }

    /**
     * Appends a batch and refreshes the whole list, so the order on screen follows the order in
     * which batches arrive.
     */
    public void addMedications(List<ChildMedication> childMedications) {
        // The spinner is hidden only when the list was empty before this batch, which is the first
        // page. For example, a first batch of 10 arrives at size 0 and hides it, while a second
        // batch arrives at size 10 and leaves it alone.
        if (adapter.items.size() == 0)
            hideProgress();
        adapter.items.addAll(childMedications);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChildMedicationSelected(ChildMedication item) {
        // The tapped row holds only an id, so the full record is looked up in the host's item
        // collection by that id and then handed to the dialog.
        Object data = ((MedicalLifestyleHistoryListActivity) this.host).getItems().get(item.getId());
        this.showDetailDialog(data);
    }

    @Override
    public void onPrepare() {
        initViews();
        titleText.setText(((MedicalLifestyleHistoryListActivity) this.host).getTitleExtra());
        // The offset is 0 here because initViews has just created an empty adapter.
        showProgress();
        ((MedicalLifestyleHistoryListActivity) this.host).loadTabData(adapter.items.size());
    }

    @Override
    public void onLoadContent() {
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page) {

                ((MedicalLifestyleHistoryListActivity) host).loadTabData(adapter.items.size());

                return true;
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);
    }
}
