/*
 * Host screen of the booking flow on a BookAppointmentActivity. onPrepare installs the layout's
 * toolbar as the action bar and shows BookingFragment with the doctor id in its arguments, under
 * the tag AppointmentTime. After that, the close button walks the flow back: while the container
 * holds a BookAppointmentFragment it pops one back-stack entry, and otherwise it finishes the
 * activity. Every step casts host to BookAppointmentActivity, so no other host works.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.tallevan.sehatkahani.activities.BookAppointmentActivity;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.fragments.BookingFragment;
import com.tallevan.sehatkahani.fragments.BookAppointmentFragment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class BookAppointmentScreen extends BaseScreen {

    private ImageButton closeButton;
    public Toolbar toolbar2;
    private String doctorId;

    public BookAppointmentScreen(BaseView host, String doctorId) {
        super(host);
        this.doctorId = doctorId;
    }

    private void setupToolbar() {
        // onLoadContent attaches its click listener to this button, so the lookup has to happen
        // here first.
        closeButton = (ImageButton) findView(R.id.imgBtn_close);

        toolbar2 = (Toolbar) findView(R.id.toolbar);
        // A host of any other type fails this cast with a ClassCastException.
        BookAppointmentActivity activityContext = (BookAppointmentActivity) host;
        activityContext.setSupportActionBar(toolbar2);
        ActionBar actionBar = activityContext.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    protected void onPrepare() {
        setupToolbar();
        // The booking fragment reads the doctor under the key doctorId; a null id passed to the
        // constructor is put into the bundle as null.
        Bundle appointmentDetailsBundle = new Bundle();
        appointmentDetailsBundle.putString("doctorId", doctorId);
        ((BookAppointmentActivity) host).showFragment(new BookingFragment(), appointmentDetailsBundle, "AppointmentTime");
    }

    @Override
    protected void onLoadContent() {
        // Step back inside the booking flow, or leave the screen from its first step
        closeButton.setOnClickListener((View v) -> {
            // The keyboard is hidden before either branch, so it is closed after a pop as well as
            // after finish.
            AppUtils.hideKeyboardFromActivity(getHostActivity());
            Fragment fragment = ((BookAppointmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            // Only BookAppointmentFragment instances count as inner steps. Any other fragment in the
            // container, including null, finishes the activity.
            boolean isStepFragment = fragment instanceof BookAppointmentFragment;
            if (isStepFragment) {
                ((BookAppointmentActivity) host).getSupportFragmentManager().popBackStack();
            } else {
                ((BookAppointmentActivity) host).finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_book_appointment;
    }

}
