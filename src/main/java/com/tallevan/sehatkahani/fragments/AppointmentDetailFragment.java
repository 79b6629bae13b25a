/*
 * Hands its view to a PastDescriptionFragment screen and leaves view creation entirely to
 * BaseFragment.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.PastDescriptionFragment;
import app.view.BaseView;
import app.ui.base.BaseScreen;

public class AppointmentDetailFragment extends BaseFragment  {
    private final static String TAG = AppointmentDetailFragment.class.getSimpleName();

    private static AppointmentDetailFragment instance = null;

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mSavedInstance) {
       return super.onCreateView(mInflater, mContainer, mSavedInstance);
    }

    /**
     * Builds the PastDescriptionFragment screen bound to the given view and returns it as this
     * fragment's BaseScreen.
     */
    @Override
    public BaseScreen createPresenter(BaseView view) {
        return new PastDescriptionFragment(view);
    }


    /**
     * Returns the static instance when it is set and otherwise constructs a new fragment; that new
     * fragment is not stored back into instance, so each call made while instance is null yields a
     * distinct object.
     */
    public AppointmentDetailFragment getInstance() {
        if (instance == null) {
            return new AppointmentDetailFragment();
        } else {
            return instance;
        }
    }
}
