/*
 * Shows a profile header with a circular photo, name, phone and an empty address, and lets
 * subclasses draw the rest through setupContent and refreshContent. onPrepare takes the profile
 * from the host fragment's arguments, binds the views and draws the header. It then registers a
 * local receiver, so later "actionProfileUpdated" broadcasts replace the profile and redraw both
 * the header and the subclass content. The two edit icons appear only on the stored user's own
 * profile and open the edit screen through the host fragment. The receiver stays registered until
 * onHostLifecycleEvent unregisters it.
 */
package com.tallevan.sehatkahani.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.EditProfileActivity;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.fragments.DoctorProfileFragment;
import com.tallevan.sehatkahani.fragments.ProfileDetailFragment;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.CircleTransform;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tenpearls.android.components.TextView;

import app.view.BaseView;

public abstract class BaseProfileFragment extends BaseFragment {

    private ImageView profileImageView;

    private ImageView editProfilePicView;

    private ImageView editContactView;

    protected TextView nameView;

    protected TextView addressView;

    protected TextView phoneView;

    /**
     * Created along with the fragment, so the same instance is registered in onPrepare and
     * unregistered in onHostLifecycleEvent.
     */
    private BroadcastReceiver profileUpdateReceiver = new ProfileUpdateReceiver();

    /**
     * Shared by the header, the subclasses and the receiver; when it is null, updateProfileView
     * draws nothing.
     */
    protected ProfileData profile;

    protected BaseProfileFragment(BaseView hostView) {
        super(hostView);
    }

    protected abstract void setupContent();

    protected abstract void refreshContent();

    private void bindViews() {
        profileImageView = findView(R.id.ivProfilePic);
        nameView = findView(R.id.tvProfileName);
        addressView = findView(R.id.tvAddress);
        phoneView = findView(R.id.tvPhoneNumber);
        editProfilePicView = findView(R.id.ivEditProfilePic);
        editContactView = findView(R.id.ivEditContactDetails);
    }

    private void updateProfileView() {
        if (profile == null) {
            return;
        }

        Picasso picasso = Picasso.get();
        final RequestCreator requestCreator = picasso.load(profile.getProfileImage());
        requestCreator.transform(new CircleTransform());
        requestCreator.placeholder(R.drawable.ic_placeholder);
        requestCreator.into(profileImageView);

        nameView.setText(profile.getFullName());
        // Always blanked here; refreshContent runs right after this in both onPrepare and the
        // receiver, so a subclass may fill it in.
        addressView.setText("");
        phoneView.setText(profile.getPhone());

        ProfileData profileData = AppPreferences.getProfileData();
        // The edit icons show only when this profile's id matches the one stored in
        // AppPreferences; INVISIBLE keeps their layout space.
        editProfilePicView.setVisibility(profile.getId().equals(profileData.getId()) ? View.VISIBLE : View.INVISIBLE);
        editContactView.setVisibility(profile.getId().equals(profileData.getId()) ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupEditListeners() {
        editProfilePicView.setOnClickListener(v -> {
            Intent intent = new Intent(getHostActivity(), EditProfileActivity.class);
            intent.putExtra("extraProfileEditType", "extraProfileEditTypeBasic");
            // Started through the host fragment so the result, request code 29, returns there;
            // with any other host the tap does nothing. The two listeners differ only in the
            // edit-type extra.
            if (this.host instanceof com.tallevan.sehatkahani.fragments.base.BaseFragment) {
                ((com.tallevan.sehatkahani.fragments.base.BaseFragment) this.host).startActivityForResult(intent, 29);
            }
        });

        editContactView.setOnClickListener(v -> {
            Intent intent = new Intent(getHostActivity(), EditProfileActivity.class);
            intent.putExtra("extraProfileEditType", "extraProfileEditTypeContact");
            if (this.host instanceof com.tallevan.sehatkahani.fragments.base.BaseFragment) {
                ((com.tallevan.sehatkahani.fragments.base.BaseFragment) this.host).startActivityForResult(intent, 29);
            }
        });
    }

    @Override
    public void onHostLifecycleEvent() {
        super.onHostLifecycleEvent();

        // Stops profile broadcasts from reaching this fragment; skipped when the host activity is
        // already gone.
        if (this.getHostActivity() != null) {
            LocalBroadcastManager.getInstance(this.getHostActivity()).unregisterReceiver(profileUpdateReceiver);
        }
    }

    /**
     * The caller must know the profile's type, because a mismatch makes the cast throw
     * ClassCastException.
     */
    protected final DoctorData getDoctorProfile() {
        return (DoctorData) profile;
    }

    protected final PatientData getPatientProfile() {
        return (PatientData) profile;
    }

    protected final void setDoctorProfile(DoctorData profile) {
        this.profile = profile;
    }

    @Override
    protected final void onPrepare() {
        // With any other host the profile keeps whatever was set before, for example through
        // setDoctorProfile.
        if (this.host instanceof DoctorProfileFragment) {
            profile = ((DoctorProfileFragment)this.host).getArguments().getParcelable("extraProfileData");
        } else if (this.host instanceof ProfileDetailFragment) {
            profile = ((ProfileDetailFragment)this.host).getArguments().getParcelable("extraProfileData");
        }
        // The views must be bound before setupContent and updateProfileView use them, and
        // refreshContent follows the header so subclasses see the final profile.
        bindViews();
        setupContent();
        updateProfileView();
        refreshContent();
        setupEditListeners();

        // Registered last, so broadcasts arrive only once the views and listeners are set up.
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(profileUpdateReceiver, new IntentFilter("actionProfileUpdated"));
    }

    private class ProfileUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without "extraProfileData" are ignored.
            if (intent != null && intent.hasExtra("extraProfileData")) {
                profile = intent.getParcelableExtra("extraProfileData");
                updateProfileView();
                refreshContent();
            }
        }
    }
}
