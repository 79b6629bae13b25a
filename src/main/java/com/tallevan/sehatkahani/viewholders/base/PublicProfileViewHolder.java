/*
 * Base holder for rows that open a user's public profile: openProfile picks the activity from the
 * profile's role and passes it a new model that carries only the id.
 */
package com.tallevan.sehatkahani.viewholders.base;

import android.content.Intent;
import android.view.View;

import com.tallevan.sehatkahani.activities.PatientPublicProfileActivity;
import com.tallevan.sehatkahani.activities.PublicProfileActivity;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.session.SessionManager;

public abstract class PublicProfileViewHolder extends BaseViewHolder {
    public PublicProfileViewHolder(View itemView) {
        super(itemView);
    }

    protected void openProfile(ProfileData profile) {
        Intent i = null;
        // Patient profiles open only when the signed-in user is not a patient, and doctor profiles
        // open for anyone; any other role, or a patient viewed by a patient, leaves the intent
        // null and starts nothing.
        if (profile.getUserRole().equals("patient") && !SessionManager.getInstance().isPatient()) {
            PatientData data=new PatientData();
            data.setId(profile.getId());
            i = new Intent(itemView.getContext(), PatientPublicProfileActivity.class);
            // This extra key is the one PatientPublicProfileView reads to get the patient id.
            i.putExtra("extraSearchPatientData", data);

        } else if (profile.getUserRole().equals("doctor")) {
            SearchDoctorData doctorData = new SearchDoctorData();
            doctorData.setId(profile.getId());
            i = new Intent(itemView.getContext(), PublicProfileActivity.class);
            i.putExtra("extraSearchDoctorData", doctorData);
        }
        if(i != null) {
            itemView.getContext().startActivity(i);
        }
    }
}
