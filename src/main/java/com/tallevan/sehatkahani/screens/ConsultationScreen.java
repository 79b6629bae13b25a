/*
 * Shows a list of appointments for an AppointmentListFragment host, with pull-to-refresh and
 * scroll paging, and hands each row action back to that host. onPrepare builds the list and asks
 * the host for the page at offset 0. onLoadContent then wires the refresh listener and the endless
 * scroll listener, which asks for later pages. Each page arrives through showAppointments, which
 * clears the rows on a refresh or reload, puts an add-consultation placeholder first for patients
 * on an upcoming list, appends the page and switches between the list and the empty message. The
 * host is cast to AppointmentListFragment everywhere, so it must be one, and onLoadContent must
 * run before a reload reaches showAppointments, because that resets the scroll listener
 * onLoadContent creates.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.activities.SearchDoctorsActivity;
import com.tallevan.sehatkahani.adapters.PastAppointmentAdapter;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.fragments.AppointmentListFragment;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.listeners.PastAppointmentListener;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.util.JsonUtils;
import app.view.BaseView;

import java.util.List;

public class ConsultationScreen extends BaseFragment implements PastAppointmentListener {

    private PastAppointmentAdapter appointmentsAdapter;
    private RecyclerView appointmentsList;
    private LinearLayoutManager layoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * True from startRefresh until a page arrives or hideRefreshing runs; the swipe listener
     * checks it so a second swipe does not start another reload while one is pending.
     */
    private boolean isRefreshing = false;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyMessage;

    public ConsultationScreen(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_consultation_fragment;
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    private void setupList() {
        appointmentsList = (RecyclerView) findView(R.id.recyclerViewConsultation);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        emptyMessage = (TextView) findView(R.id.txtDesc);
        layoutManager = new LinearLayoutManager(getHostActivity());
        appointmentsList.setLayoutManager(layoutManager);
        // The adapter takes the host fragment's context and session, with this screen as its row
        // listener.
        appointmentsAdapter = new PastAppointmentAdapter(((AppointmentListFragment) host).getContext(), this,
            ((AppointmentListFragment) host).getSession());
        appointmentsList.setAdapter(appointmentsAdapter);
    }

    @Override
    public void onAppointmentViewed(final PastAppointment pastAppointment) {
        ((AppointmentListFragment) host).openPublicProfile(pastAppointment.getProfileData().getId());
    }

    @Override
    public void onAppointmentCancelled(final PastAppointment pastAppointment) {
        // The placeholder row built in showAppointments carries this status, so tapping it opens
        // doctor search instead of a detail screen.
        if (pastAppointment.getStatus().equals("AddNewConsultation")) {
            ((AppointmentListFragment) host).openActivity(SearchDoctorsActivity.class);
        } else {
            final Intent intent = new Intent(host.getBaseActivity(), PastAppointmentDetailActivity.class);
            intent.putExtra("keyPastAppointment", pastAppointment);
            ((AppointmentListFragment) host).startActivity(intent);
        }
    }

    public void hideRefreshing() {
        refreshLayout.setRefreshing(isRefreshing = false);
    }

    public void showAppointments(List<PastAppointment> appointments, boolean reloadContent) {
        if (refreshLayout.isRefreshing() || reloadContent) {
            scrollListener.resetState();
            appointmentsAdapter.items.clear();
        }
        // The placeholder is added only while the rows are empty, so it appears once and stays
        // first. For example, a patient's upcoming refresh returning 3 appointments gives the
        // placeholder plus 3, that is 4 rows.
        if (appointmentsAdapter.items.isEmpty() && SessionManager.getInstance().isPatient() && ((AppointmentListFragment) host).isUpcoming()) {
            final PastAppointment addAppointment = new PastAppointment();
            addAppointment.setStatus(JsonUtils.parseJson("{\"id\":-1,\"lookupDetails\":[{\"value\":\"AddNewConsultation\"}]}"));
            appointmentsAdapter.items.add(addAppointment);
            appointmentsAdapter.notifyDataSetChanged();
        }
        refreshLayout.setRefreshing(isRefreshing = false);
        if (appointments != null && appointments.size() > 0) {
            appointmentsAdapter.items.addAll(appointments);
            appointmentsAdapter.notifyDataSetChanged();
        }
        if (appointmentsAdapter.items != null && appointmentsAdapter.items.size() > 0) {
            emptyMessage.setVisibility(View.GONE);
            appointmentsList.setVisibility(View.VISIBLE);
        } else {
            // Only the "Upcoming" type gets the upcoming message; any other type gets the
            // no-past-appointments text.
            emptyMessage.setText(((AppointmentListFragment) host).getConsultationType().equals(
                "Upcoming") ? R.string.msg_upcoming_appointment : R.string.no_past_appointments);
            emptyMessage.setVisibility(View.VISIBLE);
            appointmentsList.setVisibility(View.GONE);
        }
    }

    public void refreshAdapter() {
        appointmentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAppointmentNoteAdded(final PastAppointment pastAppointment, final String status) {
        // A "Pending" status asks the host to create a consultation from the profile ID and
        // appointment ID; any other status goes to the host's cancel call along with that status.
        if (status.equals("Pending")) {
            ((AppointmentListFragment) host).createConsultation(pastAppointment.getProfileData().getId(), pastAppointment.getId());
        } else {
            ((AppointmentListFragment) host).cancelAppointment2(pastAppointment, status);
        }
    }

    @Override
    public void onPrepare() {
        // The boolean tells loadPage whether the consultation type is "All"; offset 0 asks for the
        // first page.
        setupList();
        ((AppointmentListFragment) host).loadPage(((AppointmentListFragment) host).getConsultationType().equals("All"), 0, false);
    }

    @Override
    public void onLoadContent() {
        refreshLayout.setOnRefreshListener(() -> {
            if (!isRefreshing) {
                startRefresh();
            }
        });
        appointmentsList.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page) {
                // The offset is the number of appointments already shown. If the adapter counts
                // the placeholder and 10 appointments as 11, the offset sent is 10.
                int offset = appointmentsAdapter.getItemCount();
                // The placeholder row is not a loaded appointment, so it does not count toward the offset.
                if (!appointmentsAdapter.items.isEmpty()
                    && "AddNewConsultation".equals(appointmentsAdapter.items.get(0).getStatus())) {
                    offset--;
                }
                ((AppointmentListFragment) host).loadPage(((AppointmentListFragment) host).getConsultationType().equals("All"),
                    offset, false);
                return true;
            }
        });
    }

    /**
     * Clears the rows before asking for offset 0. The spinner is still on when the page arrives,
     * so showAppointments also resets the scroll listener's paging state.
     */
    public void startRefresh() {
        refreshLayout.setRefreshing(true);
        isRefreshing = true;
        appointmentsAdapter.items.clear();
        appointmentsAdapter.notifyDataSetChanged();
        ((AppointmentListFragment) host).loadPage(((AppointmentListFragment) host).getConsultationType().equals("All"), 0, false);
    }
}
