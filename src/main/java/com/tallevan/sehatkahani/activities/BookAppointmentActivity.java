/*
 * Booking screen whose presenter is built with the doctor id from the Intent. showFragment adds
 * fragments on top and routes them by tag. The "haha" tag puts the fragment in the full-screen
 * completeScreen container and shows the completeLay overlay, while any other tag uses
 * fragmentContainer. onBackPressed undoes these in reverse order: it first pops and hides the
 * overlay, then pops a BookAppointmentFragment, and otherwise finishes.
 */
package com.tallevan.sehatkahani.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.fragments.BookAppointmentFragment;
import com.tallevan.sehatkahani.fragments.CaseListFragment;
import com.tallevan.sehatkahani.screens.BookAppointmentScreen;
import com.sehatkahani.corp.app.R;

public class BookAppointmentActivity extends BaseActivity {
    private String doctorId;

    public BookAppointmentActivity() {
    }

    public void showBookingCase(String caseValue) {
        Bundle args = new Bundle();
        args.putString("title", "hh");
        args.putString("case", caseValue);
        CaseListFragment fragment = new CaseListFragment();
        // The "haha" tag sends this case list to the completeScreen container and makes the
        // overlay visible.
        showFragment(fragment, args, "haha");
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        // Extras are read here because createPresenter needs doctorId; with no extras, doctorId
        // stays null.
        if (this.getIntent().getExtras() != null) {
            this.doctorId = this.getIntent().getExtras().getString("doctorId");
            this.getIntent().getExtras().getBoolean("isReservedForCovid", false);
        }
        return new BookAppointmentScreen(view, this.doctorId);
    }

    public void showFragment(Fragment fragment, Bundle args, String tag) {
        // A null fragment is ignored; a null tag throws at tag.equals.
        if (fragment != null) {
            if (args != null) {
                fragment.setArguments(args);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(tag.equals("haha") ? R.id.completeScreen : R.id.fragmentContainer, fragment);
            if (tag.equals("haha")) {
                findViewById(R.id.completeLay).setVisibility(View.VISIBLE);
            }

            transaction.setTransition(4099);
            // The back stack entry lets popBackStack in onBackPressed remove this fragment.
            transaction.addToBackStack(tag);
            transaction.commit();
        }

    }

    @Override
    public void onBackPressed() {
        // A visible overlay means a completeScreen fragment is on top; it is popped and the
        // overlay hidden together.
        if (this.findViewById(R.id.completeLay).getVisibility() == View.VISIBLE) {
            this.getSupportFragmentManager().popBackStack();
            this.findViewById(R.id.completeLay).setVisibility(View.GONE);
        } else if (this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof BookAppointmentFragment) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            this.finish();
        }

    }
}
