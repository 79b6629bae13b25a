/*
 * Reacts to the server's answer to a doctor-favourite request for a DoctorProfileFragment. On
 * success it flips the doctor's favourite flag, redraws the icon and returns the updated doctor as
 * the host activity's result, and on failure it shows the message.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.Intent;

import com.tallevan.sehatkahani.entities.interfaces.CallResponseListener;
import com.sehatkahani.corp.app.R;

class FavouriteCallListener implements CallResponseListener {

    final DoctorProfileFragment fragment;

    FavouriteCallListener(DoctorProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCallResponseSuccess() {

        // The new value is the negation of the current flag, so the flag changes only after the
        // server confirms, and two successful calls in a row return it to its starting value.
        boolean isFav = !fragment.doctor.isDoctorFavourite();
        // update doctor fav status
        fragment.doctor.setDoctorFavourite(isFav);

        // update icon to show status changed
        fragment.favouriteIcon.setImageResource(fragment.doctor.isDoctorFavourite() ? R.drawable.ic_fav_selected_27 :
                R.drawable.ic_fav_unselected_27);

        // report the changed doctor back to the calling screen
        if (fragment.getHostActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("extraSearchDoctorData", fragment.doctor);
            fragment.getHostActivity().setResult(
                    Activity.RESULT_OK,
                    intent
            );
        }
    }


    @Override
    public void onCallResponseFail(String message) {
        // The fragment's flag and icon are left as they were, so the screen keeps showing the last
        // confirmed state.
        fragment.showShortToast( message);
    }
}
