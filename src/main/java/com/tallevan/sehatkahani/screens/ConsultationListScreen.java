/*
 * Shows a paged, refreshable list of consultations and lets the user pick one and accept it. The
 * adapter is built on the host PendingConsultationsFragment's own list, so every add or clear on
 * that list appears once notifyDataSetChanged runs. Loads are started here and finished by the
 * host: onPrepare either updates the status from the fragment arguments or loads from offset 0,
 * scrolling loads more from the current size, and a swipe clears and reloads. The host then calls
 * showConsultations or showEmptyState. Tapping an item marks it as the single enabled, selected
 * item and shows the accept button, while onFinished opens a detail dialog.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.adapters.ConsultationListAdapter;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.fragments.PendingConsultationsFragment;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.tallevan.sehatkahani.listeners.ObjectActionListener;
import com.tallevan.sehatkahani.search.ConsultationDetailDialog;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class ConsultationListScreen extends BaseScreen implements ObjectActionListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ConsultationListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Button acceptButton;
    private EndlessRecyclerViewScrollListener scrollListener;
    private TextView descriptionView;
    /**
     * Consultation currently marked enabled. It is null until the first selection and again after
     * each refresh.
     */
    Consultation selectedConsultation;
    /**
     * Lets onResume skip its reload the first time, because onPrepare has already started one.
     */
    boolean firstResume = true;
    /**
     * True from refreshConsultations until showConsultations or showEmptyState reports the result.
     * A swipe made while it is true only stops the spinner.
     */
    private boolean isRefreshing = false;

    public ConsultationListScreen(BaseView host) {
        super(host);
    }

    private void bindViews() {

        recyclerView = (RecyclerView) findView(R.id.recyclerViewConsultation);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        acceptButton = (Button) findView(R.id.btnAcceptRequest);
        descriptionView = (TextView) findView(R.id.txtDesc);

        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter and the host share one list instance, which showConsultations and
        // refreshConsultations change in place.
        adapter = new ConsultationListAdapter(((PendingConsultationsFragment)host).getConsultations(), this);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Any existing fragment tagged "dialog" is removed in the same transaction, so at most one
     * detail dialog is shown. The transaction is also added to the back stack.
     */
    private void showConsultationDialog(Consultation consultation, boolean isActive) {

        ConsultationDetailDialog dialog = new ConsultationDetailDialog();
        dialog.configure(consultation, isActive);
        FragmentTransaction fragTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragTransaction.remove(prev);
        }
        fragTransaction.addToBackStack(null);
        dialog.show(fragTransaction, "dialog");

    }

    /**
     * Hides the list and the accept button, shows the description text and ends any refresh in
     * progress.
     */
    public void showEmptyState() {

        isRefreshing = false;
        refreshLayout.setRefreshing(false);

        acceptButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.VISIBLE);
    }

    /**
     * Merges a loaded page into the host's list. When the list already has items, any consultation
     * it contains by equals is skipped and logged. When the list is empty the whole page is added
     * without that check. A null page leaves the list unchanged but still stops the spinner. The
     * accept button is hidden because the list no longer shows a selection.
     */
    public void showConsultations(List<Consultation> consultations) {

        descriptionView.setVisibility(View.GONE);

        acceptButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        if (consultations != null) {

            ArrayList<Consultation> dataItems = ((PendingConsultationsFragment)host).getConsultations();

            if(!dataItems.isEmpty()) {
                for (Consultation consultation : consultations) {
                    if (!dataItems.contains(consultation))
                        dataItems.add(consultation);
                    else
                        AppLogger.logError("TAG", "contain samee");
                }
            }else{
                dataItems.addAll(consultations);
            }
            adapter.notifyDataSetChanged();
        }
        isRefreshing = false;
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onStarted(Object object) {
        Consultation consultation = (Consultation) object;
        if (selectedConsultation != null)
            selectedConsultation.setEnabled(false);
        selectedConsultation = consultation;
        consultation.setEnabled(true);

        adapter.notifyDataSetChanged();
        ((PendingConsultationsFragment)host).setSelectedConsultation(consultation);
        acceptButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPrepare() {

        bindViews();
        Bundle bundle = ((PendingConsultationsFragment)host).getArguments();

        // A "consultationStatus" argument makes the host update the status instead of loading the
        // first page.
        if (bundle != null && bundle.containsKey("consultationStatus")) {
            ((PendingConsultationsFragment)host).updateStatus(bundle.getString("consultationStatus"));
        } else
            ((PendingConsultationsFragment)host).loadPendingConsultations(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onPrepare, which already loads the list
        if (!firstResume) {
            refreshConsultations();
        } else {
            firstResume = false;
        }
    }

    @Override
    protected void onLoadContent() {

        acceptButton.setOnClickListener(v -> {
            acceptButton.setVisibility(View.GONE);
            ((PendingConsultationsFragment)host).updateStatus("Active");
        });

        refreshLayout.setOnRefreshListener(() -> {
            // This guard keeps a second load from starting while a refresh is still pending.
            if (!isRefreshing)
                refreshConsultations();
            else {
                isRefreshing = false;
                refreshLayout.setRefreshing(false);
            }
        });

        // The next page is requested from an offset equal to the number of items already held. For
        // example, with 20 items the host loads from 20.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager, refreshLayout) {
            @Override
            public boolean onLoadMore(int page) {
                ((PendingConsultationsFragment)host).loadPendingConsultations(((PendingConsultationsFragment)host).getConsultations().size());
                return true;
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onFinished(Object object) {
        Consultation consultation = (Consultation) object;
        if (selectedConsultation == null)
            showConsultationDialog(consultation, false);
        else if (selectedConsultation.getId() == consultation.getId())
            showConsultationDialog(consultation, false);
    }

    @Override
    protected int getProgressBarId() {
        return R.id.progressBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_consultation_list;
    }

    /**
     * After clear() the size is 0, so the reload starts from offset 0. resetState makes the scroll
     * listener count pages again from the start.
     */
    public void refreshConsultations() {

        selectedConsultation = null;
        isRefreshing = true;
        ((PendingConsultationsFragment)host).getConsultations().clear();
        adapter.notifyDataSetChanged();
        ((PendingConsultationsFragment)host).loadPendingConsultations(((PendingConsultationsFragment)host).getConsultations().size());
        scrollListener.resetState();
    }
}
