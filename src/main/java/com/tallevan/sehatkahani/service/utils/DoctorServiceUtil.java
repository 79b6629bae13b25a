/*
 * Sends the request that marks a doctor as favorite or removes that mark, and turns the outcome
 * into a listener callback. The call is enqueued with retrying turned off, and the callback base
 * class receives the view and loading view. Each handler makes exactly one listener call: a body
 * status, a failed request or a lost connection.
 */
package com.tallevan.sehatkahani.service.utils;

import com.tallevan.sehatkahani.entities.interfaces.CallResponseListener;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.network.ServiceCall;
import app.view.BaseView;
import app.view.LoadingView;

public class DoctorServiceUtil {

    public static ServiceCall<BaseResponse> markDoctorAsFavorite(ServiceFactory factory,
                    BaseView controller, LoadingView loadingView, CallResponseListener callResponseListener,
                                                                 String doctorId, boolean markFavorite){

        ServiceCall<BaseResponse> call;
        // The flag picks the endpoint, and both endpoints take the same doctor id.
        if(markFavorite){
            call = factory.getDoctorService().markDoctorAsFavorite(doctorId);
        } else {
            call = factory.getDoctorService().removeFavoriteMarkFromDoctor(doctorId);
        }

        call.setRetryable(false).enqueue(new ServiceCallback<BaseResponse>(controller, loadingView) {
            @Override
            protected void onSuccess(BaseResponse response, int statusCode) {
                // A delivered response still counts as a failure unless its body status is 200; in
                // that case the body message is passed on.
                if (response.getStatus() == 200) {
                    callResponseListener.onCallResponseSuccess();
                } else {
                    callResponseListener.onCallResponseFail(response.getMessage());
                }
            }

            @Override
            protected void onFailure(ErrorResponse response, int statusCode) {
                callResponseListener.onCallResponseFail(response.getMessage());
            }

            @Override
            protected void onInternetConnectionError(ServiceCall serviceCall) {
                // No server message exists here, so a localized string taken from the activity is
                // sent instead.
                callResponseListener.onCallResponseFail(controller.getBaseActivity().getString(R.string.error_internet_connection));
            }
        });

        return call;
    }

}
