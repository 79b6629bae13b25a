/*
 * Lists past appointments with offset paging: each request to the host passes the number of
 * appointments already held, and the host's answer arrives in onAppointmentsLoaded, which appends
 * it. onPrepare starts the first load at offset 0 before onLoadContent attaches the listeners.
 * Pull-to-refresh clears the list and restarts at 0, and scrolling near the end asks for the next
 * offset. Tapping a row opens the detail screen with the appointment as an extra.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.adapters.PastAppointmentAdapter2;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.fragments.PastAppointmentsFragment;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.tallevan.sehatkahani.listeners.PastAppointmentClickListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class PastAppointmentFragment extends BaseScreen implements PastAppointmentClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<PastAppointment> appointments;
    private PastAppointmentAdapter2 adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by pull-to-refresh and cleared by onAppointmentsLoaded, so a second refresh gesture
     * before the answer arrives is ignored.
     */
    private boolean isLoading = false;

    public PastAppointmentFragment(BaseView host) { super(host); }

    private void setupViews() {
        appointments = new ArrayList<>();
        recyclerView = findView(R.id.recyclerViewPastAppointment);
        refreshLayout = findView(R.id.refreshLayout);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PastAppointmentAdapter2(appointments, this);
        recyclerView.setAdapter(adapter);
        emptyView = findView(R.id.empty_view);
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setText(getString2(R.string.no_past_appointment_found));
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override protected int getLayoutId() { return R.layout.fragment_past_appointment; }

    @Override protected void onPrepare() {
        setupViews();
        ((PastAppointmentsFragment) host).refreshAppointments(0);
    }

    @Override protected int getProgressBarId() { return R.id.layoutProgressBar; }

    @Override protected void onLoadContent() {
        refreshLayout.setOnRefreshListener(() -> {
            if (!isLoading) {
                isLoading = true;
                appointments.clear();
                // Clearing first makes the offset passed below 0, and resetState lets the endless
                // listener count from an empty list again.
                scrollListener.resetState();
                adapter.notifyDataSetChanged();
                ((PastAppointmentsFragment) host).refreshAppointments(appointments.size());
            }
        });
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager, refreshLayout) {
            @Override public boolean onLoadMore(int totalItemsCount) {
                ((PastAppointmentsFragment) host).refreshAppointments(appointments.size());
                return true;
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override public void onAppointmentClick(PastAppointment appointment) {
        Intent intent = new Intent(host.getBaseActivity(), PastAppointmentDetailActivity.class);
        intent.putExtra("keyPastAppointment", appointment);
        ((PastAppointmentsFragment) host).startActivity(intent);
    }

    public void onAppointmentsLoaded(List<PastAppointment> appointments) {
        // The assignment inside the call both clears the in-flight flag and stops the refresh
        // spinner.
        refreshLayout.setRefreshing(isLoading = false);
        if (appointments != null && appointments.size() > 0) {
            this.appointments.addAll(appointments);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // An empty or null page leaves existing rows on screen; the empty view appears only when
        // nothing has been loaded at all.
        if (this.appointments == null || this.appointments.size() == 0) showEmpty();
    }
}
