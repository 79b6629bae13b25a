/*
 * Handles the reply to a favourite toggle for a DoctorProfileFragment: a failure shows the message
 * as a short toast, while a success updates the doctor, its heart icon and the host activity's
 * result.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.Intent;

import com.tallevan.sehatkahani.entities.interfaces.CallResponseListener;
import com.sehatkahani.corp.app.R;

class DoctorFavouriteListener implements CallResponseListener {
	final DoctorProfileFragment owner;
	
	DoctorFavouriteListener(DoctorProfileFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCallResponseFail(String message) {
		owner.showShortToast(message);
	}
	
	@Override
	public void onCallResponseSuccess() {
		// The flag flips only once the call succeeds, so a failed call leaves the state and the
		// icon unchanged.
		owner.doctor.setDoctorFavourite(!owner.doctor.isDoctorFavourite());
		owner.favouriteIcon.setImageResource(owner.doctor.isDoctorFavourite() ? R.drawable.ic_fav_selected_27 : R.drawable.ic_fav_unselected_27);
		if(owner.getHostActivity() != null) {
			Intent dataIntent = new Intent();
			dataIntent.putExtra("extraSearchDoctorData", owner.doctor);
			owner.getHostActivity().setResult(Activity.RESULT_OK, dataIntent);
		}
	}
}
