/*
 * Shows expertise and speciality choices on a CareerInfoFragment screen, fetching each lookup list
 * once through fetchLookup and reusing the stored list afterwards. Both show methods first clear
 * focusOnShow on the activity's presenter when it is a screens BaseFragment, then return early
 * when this fragment's presenter is not a CareerInfoFragment.
 */
package com.tallevan.sehatkahani.fragments;

import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.fragments.base.LookupFragment;
import com.tallevan.sehatkahani.screens.BaseFragment;
import com.tallevan.sehatkahani.screens.CareerInfoFragment;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;

public class ExpertiseFragment extends LookupFragment {

    /**
     * Null until the first "areaOfExpertise" lookup returns; a show call made before then starts
     * another fetch.
     */
    public ArrayList<LookupData> areasOfExpertise;

    /**
     * Filled by the first "speciality" lookup and reused by later showSpecialities calls.
     */
    public ArrayList<LookupData> specialities;


    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new CareerInfoFragment(view);
    }

    private BaseFragment getSearchView() {
        if (getBaseActivity()!=null)
        if (getBaseActivity().presenter instanceof BaseFragment)
            return ((BaseFragment)getBaseActivity().presenter);
        return null;
    }

    private CareerInfoFragment getExpertiseView(){
        if (presenter instanceof CareerInfoFragment)
            return (CareerInfoFragment)presenter;
        return null;
    }

    public void showAreasOfExpertise(){
        if (getSearchView()!=null) {
            getSearchView().focusOnShow = false;
        }
        if (getExpertiseView()==null)return;
        if (areasOfExpertise!=null) {
            getExpertiseView().setExpertiseOptions(areasOfExpertise);
            return;
        }
        // The callback re-checks the screen because the presenter may have changed by the time the
        // lookup returns.
        fetchLookup("areaOfExpertise", (areasOfExpertise2, lookupKey) -> {
            areasOfExpertise = areasOfExpertise2;
            if (getExpertiseView()!=null)
                getExpertiseView().setExpertiseOptions(areasOfExpertise);
        });
    }

    public void showSpecialities() {
        if (getSearchView()!=null) {
            getSearchView().focusOnShow = false;
        }
        if (getExpertiseView()==null)return;
        if (specialities!=null) {
            getExpertiseView().setSpecialitiesOptions(specialities);
            return;
        }

        fetchLookup("speciality", (specialityList, lookupKey) -> {
            specialities = specialityList;
            if (getExpertiseView()!=null)
                getExpertiseView().setSpecialitiesOptions(specialities);
        });
    }
}
