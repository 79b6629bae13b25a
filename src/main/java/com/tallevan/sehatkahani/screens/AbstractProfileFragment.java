/*
 * Base for profile screens. It works out from the host activity whether a profile is being edited
 * and which form presenter owns it, and it refreshes editMode from the session on each initialize.
 */
package com.tallevan.sehatkahani.screens;

import com.tallevan.sehatkahani.activities.EditProfileActivity;
import com.tallevan.sehatkahani.session.SessionManager;

import app.view.BaseView;

public abstract class AbstractProfileFragment extends BaseFragment {

    protected boolean editMode;

    public AbstractProfileFragment(BaseView baseView) {
        super(baseView);
    }

    /**
     * Returns the host's presenter only when it is an AbstractFormFragment; it returns null when
     * there is no host or the presenter is of another type.
     */
    public AbstractFormFragment getParentSection() {
        return getHostActivity() != null && getHostActivity().presenter instanceof AbstractFormFragment ? ((AbstractFormFragment) getHostActivity().presenter) : null;
    }

    public boolean isEditProfile() {
        return getHostActivity() instanceof EditProfileActivity;
    }

    @Override
    public void initialize() {
        // editMode is true only for a patient session, and it is assigned before
        // super.initialize() runs.
        editMode = SessionManager.getInstance().isPatient();
        super.initialize();
    }
}
