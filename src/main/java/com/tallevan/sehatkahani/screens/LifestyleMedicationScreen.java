/*
 * Shows one paged list of medications or of physical or social activities, the kind picked from
 * the host fragment's title2 at construction and kept in activityType, which steers every load,
 * dialog and empty message. onPrepare builds the views and asks the host fragment for the first
 * page, onLoadContent wires the add button, swipe refresh and endless scroll, and each page comes
 * back through onItemsLoaded. The ObjectCallback methods turn item actions into delete, edit, view
 * and select, and the dialogs submit through submitMedication or submitActivityPhysicalSocial back
 * to the host. The items list is shared with the adapter, so each change to it here is followed by
 * notifyDataSetChanged.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.adapters.LifestyleMedicationAdapter;
import com.tallevan.sehatkahani.callbacks.ActivityPhysicalSocialListener;
import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.MedicationListener;
import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.LifeStyleMedication;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.fragments.LifestyleMedicationFragment;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.tallevan.sehatkahani.listeners.ObjectCallback;
import com.tallevan.sehatkahani.service.input.ActivityPhysicalSocialInput;
import com.tallevan.sehatkahani.service.input.MedicationInput;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class LifestyleMedicationScreen extends BaseScreen implements ObjectCallback, MedicationListener, ActivityPhysicalSocialListener
{
    private RecyclerView recyclerView;
    /**
     * Assigned only in initViews, where the same instance is handed to the adapter; it is then
     * changed in place so the adapter renders the current contents.
     */
    private List<Object> items;
    /**
     * Item last chosen for deletion in onSuccess; removeSelectedItem later removes this same
     * object from items.
     */
    private Object selectedObject;
    private LifestyleMedicationAdapter adapter;
    LinearLayoutManager layoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    private FloatingActionButton addButton;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private final String activityDialogTag = "activitydialog";
    private final String medicationDialogTag = "medicationdialog";
    private String activityType;
    /**
     * Set when a swipe refresh starts and cleared in onItemsLoaded, so further swipes are ignored
     * until the reload answers.
     */
    private boolean isRefreshing = false;
    /**
     * Set while a view dialog opens and cleared 500 ms later in onFailure, so quick repeated taps
     * open only one dialog.
     */
    private boolean isDialogOpening = false;

    public LifestyleMedicationScreen(BaseView host)
    {
        super(host);
        // The host must be a LifestyleMedicationFragment or this cast throws ClassCastException; a
        // null title2 would make each switch on activityType throw NullPointerException.
        this.activityType = ((LifestyleMedicationFragment) host).getTitle2();
    }

    private LifestyleMedicationFragment getDetailFragment() {
        // Returns null when the host is another kind of view, in which case the submit methods
        // below do nothing with the input.
        if (host instanceof LifestyleMedicationFragment)
            return (LifestyleMedicationFragment) host;

        return null;
    }




    /**
     * This method initializes all the UI views
     */
    private void initViews() {
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.recyclerViewSurgicalTreatment);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this screen, which implements ObjectCallback, together with the same
        // items list it renders.
        adapter = new LifestyleMedicationAdapter(items, this);
        recyclerView.setAdapter(adapter);
        addButton = (FloatingActionButton) findView(R.id.fab);
        emptyView = (TextView) findView(R.id.empty_view);
    }

    /**
     * This method displays Activity Physical Social Dialog
     */
    private void showActivityDialog(DialogFragment dialog, String viewType, ActivityPhysicalSocial selectedItem) {
        Bundle arguments = new Bundle();
        if (selectedItem != null) {
            // The selected item is stored under keySelectedObj only for update and view; add
            // passes null and leaves the key absent.
            arguments.putParcelable("keySelectedObj", selectedItem);
        }
        arguments.putString("ViewType", viewType);
        // Any mode other than view casts the dialog to PhysicalSocialDialogFragment, so add and
        // update must pass one; view mode uses LifestyleItemDialogFragment and gets no callback.
        if (!viewType.equals("view"))
            ((PhysicalSocialDialogFragment) dialog).setCallback(this);

        //Setting activity type
        if (dialog instanceof PhysicalSocialDialogFragment) {
            ((PhysicalSocialDialogFragment) dialog).setActivityType(activityType);
        }

        FragmentTransaction ft = getHostActivity().getSupportFragmentManager().beginTransaction();
        dialog.setArguments(arguments);
        // A dialog already shown under the same tag is removed in the same transaction before the
        // new one is shown, so only one activity dialog is up; addToBackStack lets the back button
        // dismiss it.
        Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag(activityDialogTag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, activityDialogTag);
    }

    /**
     * This method displays Medication Dialog
     */
    private void showMedicationDialog(DialogFragment dialog, String viewType, Medication selectedItem) {
        Bundle arguments = new Bundle();
        if (selectedItem != null) {
            arguments.putParcelable("keySelectedObj", selectedItem);
        }
        arguments.putString("ViewType", viewType);
        // As with activity dialogs, only add and update set this screen as presenter, so the
        // dialog must then be a MedicationDialogFragment; view mode uses
        // MedicationDetailDialogFragment.
        if (!viewType.equals("view"))
            ((MedicationDialogFragment) dialog).setPresenter(this);
        FragmentTransaction ft = getHostActivity().getSupportFragmentManager().beginTransaction();
        dialog.setArguments(arguments);
        Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag(medicationDialogTag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, medicationDialogTag);
    }

    /**
     * This method adds the scroll listener that loads the next page of the list
     */
    private void setupScrollListener()
    {
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page)
            {
                // When the host reports no more data the method returns false and no page is
                // requested.
                boolean hasNextPage = ((LifestyleMedicationFragment)host).hasMoreData();
                if(hasNextPage)
                {
                    adapter.setLoading(true);
                    // When the RecyclerView is computing a layout the loading flag is cleared through
                    // refreshList; otherwise the reset is posted so the adapter is not changed in
                    // the middle of a scroll or layout pass.
                    if (recyclerView.isComputingLayout()) {
                        refreshList();
                    }
                    else {
                        recyclerView.post(() -> {
                            adapter.setLoading(false);
                            adapter.notifyDataSetChanged();
                        });
                    }

                    // Loading more data
                    switch (activityType) {
                        case "Medication":
                            ((LifestyleMedicationFragment)host).loadMedication(adapter.getItemCount() - 1);
                            break;
                        case "Physical Activity":
                            ((LifestyleMedicationFragment)host).loadActivityPhysicalSocial(adapter.getItemCount() - 1, "physical");
                            break;
                        case "Social Activity":
                            ((LifestyleMedicationFragment)host).loadActivityPhysicalSocial(adapter.getItemCount() - 1, "social");
                            break;
                    }
                    // Returns true whenever the host has more data, telling the scroll listener
                    // that a page was requested.
                    return true;
                }
                else
                    return false;
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * This shows empty view
     */
    private void showEmptyView()
    {
        // Hides the list and shows a message for the current type, falling back to the generic
        // no-records text for any other activityType.
        recyclerView.setVisibility(View.GONE);
        switch (activityType) {
            case "Medication":
                emptyView.setText(getString2(R.string.no_medication_found));
                break;
            case "Physical Activity":
                emptyView.setText(getString2(R.string.no_physical_activity_found));
                break;
            case "Social Activity":
                emptyView.setText(getString2(R.string.no_social_activity_found));
                break;
            default:
                emptyView.setText(getString2(R.string.no_records_found));
                break;
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public LifestyleMedicationAdapter getAdapter()
    {
        return adapter;
    }

    public List<Object> getItems()
    {
        return items;
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    @Override
    protected void onPrepare()
    {
        // Views must exist before loading because onItemsLoaded writes to items, the adapter and
        // the views.
        initViews();
        switch (activityType) {
            case "Medication":
                ((LifestyleMedicationFragment)host).loadMedication(0);
                break;
            case "Physical Activity":
                ((LifestyleMedicationFragment)host).loadActivityPhysicalSocial(items.size(), "physical");
                break;
            case "Social Activity":
                ((LifestyleMedicationFragment)host).loadActivityPhysicalSocial(items.size(), "social");
                break;
        }
    }

    @Override
    protected void onLoadContent() {
        // Medication adds through the medication dialog; every other type uses the activity
        // dialog, both in add mode with no selected item.
        if (activityType.equals("Medication"))
            addButton.setOnClickListener(view -> showMedicationDialog(new MedicationDialogFragment(), "add", null));
        else
            addButton.setOnClickListener(view -> showActivityDialog(new PhysicalSocialDialogFragment(), "add", null));
        refreshLayout.setOnRefreshListener(() -> {
            if (!isRefreshing) {
                isRefreshing = true;
                // Clearing items first makes items.size() 0, so the reload below starts at offset
                // 0.
                items.clear();
                adapter.notifyDataSetChanged();

                //Updating data objects for listener
                switch (activityType) {
                    case "Medication":
                        ((LifestyleMedicationFragment)host).loadMedication(items.size());
                        break;
                    case "Physical Activity":
                        ((LifestyleMedicationFragment)host).loadActivityPhysicalSocial(items.size(), "physical");
                        break;
                    case "Social Activity":
                        ((LifestyleMedicationFragment)host).loadActivityPhysicalSocial(items.size(), "social");
                        break;
                }
                // The progress indicator is hidden right after the request; the refresh spinner
                // stays until onItemsLoaded clears it.
                hideProgress();
            }
        });
        setupScrollListener();
    }

    public void onItemsLoaded(List<Object> list) {
        // The empty view appears only when an empty page arrives at offset 0; an empty later page
        // keeps the list showing what it has.
        if(list.isEmpty() && ((LifestyleMedicationFragment)host).getLifestyleMedicationList().getOffset() == 0)
        {
            showEmptyView();
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        isRefreshing = false;
        refreshLayout.setRefreshing(false);
        if(list != null )
        {
            // Offset 0 means a fresh first page: the scroll listener's paging state is reset and
            // old items are dropped, so 10 items at offset 0 replace the list while 10 items at
            // offset 10 are appended.
            if(((LifestyleMedicationFragment)host).getLifestyleMedicationList().getOffset() == 0)
            {
                scrollListener.resetState();
                this.items.clear();
            }
            this.items.addAll(list);
            adapter.notifyDataSetChanged();
        }
        hideProgress();
    }

    @Override
    public void onSuccess(Object object) {
        // Kept so removeSelectedItem can drop this object once the delete has gone through.
        selectedObject = object;
        switch (activityType) {
            case "Medication":
                ((LifestyleMedicationFragment)host).deleteMedication2(((Medication)selectedObject).getId());
                ((Medication)selectedObject).setShowProgressBar(true);
                break;
            default:
                ((LifestyleMedicationFragment)host).deleteActivityPhysicalSocial(((ActivityPhysicalSocial)selectedObject).getId());
                ((ActivityPhysicalSocial)selectedObject).setShowProgressBar(true);
                break;
        }
    }

    @Override
    public void onCancel(Object object) {
        switch (activityType) {
            case "Medication":
                showMedicationDialog(new MedicationDialogFragment(), "update", (Medication) object);
                break;
            default:
                showActivityDialog(new PhysicalSocialDialogFragment(), "update", (ActivityPhysicalSocial) object);
                break;
        }
    }

    @Override
    public void onFailure(Object object) {
        // Taps arriving within 500 ms of an open are ignored; the posted Runnable resets the flag
        // afterwards.
        if (!isDialogOpening) {
            isDialogOpening = true;
            switch (activityType) {
                case "Medication":
                    showMedicationDialog(new MedicationDetailDialogFragment(), "view", (Medication) object);
                    break;
                default:
                    showActivityDialog(new LifestyleItemDialogFragment(), "view", (ActivityPhysicalSocial) object);
                    break;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDialogOpening = false;
                }
            }, 500L);
        }
    }

    @Override
    public void onProgress(Object object, int position) {
        // Toggles the tapped item's selection and clears the selection of all other items
        for (int i = 0; i < items.size(); i++) {
            // The casts require every entry to be a LifeStyleMedication and position to be a valid
            // index; tapping row 2 selects it and unselects all others, and tapping row 2 again
            // unselects it.
            if (i != position)
                ((LifeStyleMedication)items.get(i)).setSelected(false);
        }
        ((LifeStyleMedication)items.get(position)).setSelected(!((LifeStyleMedication)items.get(position)).isSelected());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lifestyle_medication;
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    @Override
    public void submitMedication(MedicationInput medicationInput, String lookUpId, String medicationId, CompletionListener completionListener) {
        // Passes the dialog's input and ids straight to the host fragment's save method along with
        // the completionListener.
        if (getDetailFragment() != null)
            getDetailFragment().saveMedication(medicationInput, lookUpId, medicationId, completionListener);
    }

    @Override
    public void submitActivityPhysicalSocial(ActivityPhysicalSocialInput activityPhysicalSocialInput, String lookUpId, String ActivityPhysicalSocialId, CompletionListener completionListener) {
        if (getDetailFragment() != null)
            getDetailFragment().saveActivityPhysicalSocial(activityPhysicalSocialInput, lookUpId, ActivityPhysicalSocialId, completionListener);
    }

    /**
     * Reloading the list.
     */
    public void refreshList() {
        // Posting defers the reset of the loading flag to a later message, which is why onLoadMore
        // uses this while the RecyclerView is computing a layout.
        new Handler().post(() -> {
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * This method is called to remove an item from list when that item is successfully deleted.
     */
    public void removeSelectedItem() {
        // List.remove(Object) drops the first element equal to the object stored by onSuccess and
        // leaves the list unchanged if none matches; an emptied list shows the empty view.
        getItems().remove(getSelectedObject());
        getAdapter().notifyDataSetChanged();
        if (items.isEmpty())
            showEmptyView();
    }
}
