/*
 * Repeatedly asks the doctor service for the current status of a fixed list of doctors, polling
 * once at start and then every 30 seconds on a Timer thread. Each poll sends the doctors' ids and,
 * when a Search was given, its search parameters, and passes the response or error to the
 * DoctorStatusListener. setListener must be called before start, since both result callbacks call
 * the listener without a null check. stop cancels the timer, and start calls stop first, so at
 * most one timer per poller runs.
 */
package com.tallevan.sehatkahani.session;

import com.tallevan.sehatkahani.entities.Search;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.entities.responses.DoctorStatusResponse;
import com.tallevan.sehatkahani.listeners.DoctorStatusListener;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.input.DoctorStatusListInput;
import com.tenpearls.android.entities.ErrorResponse;

import app.view.BaseView;
import app.view.LoadingView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class DoctorStatusPoller {
    private Timer timer;
    private DoctorStatusListener listener;
    private ServiceFactory serviceFactory;
    private Search search;

    /**
     * The id list is rebuilt from the doctors list on every tick, so the list given to start is
     * read again every 30 seconds; an empty list sends an empty id list.
     */
    private void fetchDoctorStatuses(ArrayList<SearchDoctorData> doctors, BaseView owner, LoadingView view) {
        ArrayList<String> ids = new ArrayList<>();
        for (SearchDoctorData item : doctors) {
            ids.add(item.getId());
        }
        DoctorStatusListInput input = new DoctorStatusListInput();
        input.setDoctorIds(ids);
        // Without a Search only the ids are sent.
        if (search != null) {
            input.setSearchParameters(search.getSearch(), search.getSpecialityId(), search.getSypmtomId(), search.isFavourite(),
                    search.isOnline());
        }
        serviceFactory.getDoctorService().getDoctorsStatus(input).enqueue(new ServiceCallback<DoctorStatusResponse>(owner, view) {
            @Override
            protected void onSuccess(DoctorStatusResponse result, int code) {
                listener.onStatusLoaded(result, code);
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                listener.onStatusError(error, code);
            }
        });
    }

    public void setListener(DoctorStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Starting again replaces the running timer, so stop always ends the polling.
     */
    public void start(ServiceFactory serviceFactory, Search search, ArrayList<SearchDoctorData> doctors, BaseView owner, LoadingView view) {
        stop();
        this.serviceFactory = serviceFactory;
        this.timer = new Timer();
        this.search = search;
        // Polls immediately, then every 30 seconds
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, so each request is enqueued from
                // there rather than from the main thread.
                fetchDoctorStatuses(doctors, owner, view);
            }
        }, 0, TimeUnit.SECONDS.toMillis(30));
    }

    public void stop() {
        if (timer != null) {
            // cancel stops all future runs; a tick already in progress still finishes and may
            // still call the listener afterwards.
            timer.cancel();
        }
        timer = null;
    }
}
