/*
 * Fetches lookup lists of a given type from the lookup service, optionally narrowed by a filter,
 * and hands them to a LookupListener. A null filter picks the unfiltered endpoint. A response
 * whose status field is 200 is passed on with an empty info string; any other status shows the
 * response message as a toast, and request failures go through showError so a no-internet code
 * gets the localized message.
 */
package com.tallevan.sehatkahani.fragments.base;

import com.tallevan.sehatkahani.callbacks.LookupListener;
import com.tallevan.sehatkahani.entities.responses.LookupResponse;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tenpearls.android.entities.ErrorResponse;

import javax.net.ssl.HttpsURLConnection;

import app.view.LoadingView;

public abstract class LookupFragment extends BaseFragment {

    protected void fetchLookup(String type, LookupListener listener) {
        fetchLookupFiltered(type, null, listener);
    }

    protected void fetchLookupFiltered(String type, String filter, LookupListener listener) {
        (filter == null ? createService().getLookupService().getLooks(type) : createService().getLookupService().getLooks(type, filter))
                .enqueue(new ServiceCallback<LookupResponse>(this, (LoadingView) getActivity()) {
            @Override
            protected void onSuccess(LookupResponse result, int code) {
                // The HTTP call can succeed while the body reports an error status, so the status
                // inside the body decides which branch runs.
                if (result.getStatus() == HttpsURLConnection.HTTP_OK) {
                    listener.onLookupsLoaded(result.getLookups(), "");
                } else {
                    showToast(result.getMessage());
                }
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                showError(error.getMessage(), code);
            }
        });
    }
}
