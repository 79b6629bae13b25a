/*
 * Shows a doctor's profile as a two-page swipe pager: a DoctorProfileFragment first and a
 * career-information ProfileFragment3 second. onPrepare hides the continue button and builds the
 * adapter, so it must run before onLoadContent, which adds a page listener that retitles the
 * screen for each page. The host is cast to DoctorProfileInPagerActivity for its fragment manager,
 * its bundle and its intent extras, so any other host type fails with a ClassCastException.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tallevan.sehatkahani.activities.DoctorProfileInPagerActivity;
import com.tallevan.sehatkahani.components.OnBoardingSwipeComponent;
import com.tallevan.sehatkahani.fragments.DoctorProfileFragment;
import com.tallevan.sehatkahani.fragments.ProfileFragment3;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class DoctorProfilePagerFragment extends BaseFragment {

    /**
     * Set in setupPager and used by onLoadContent.
     */
    private OnBoardingSwipeComponent swipeComponent;

    public DoctorProfilePagerFragment(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doc_profile_in_pager;
    }

    @Override
    protected void onPrepare() {
        findView(R.id.btnContinue).setVisibility(View.GONE);
        setupPager();
    }

    @Override
    protected void onLoadContent() {
        swipeComponent.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, because the adapter holds exactly two fragments;
                // the title changes only when a page is selected.
                switch (position) {
                    case 0:
                        setTitle2(getString2(R.string.profile));

                        break;
                    case 1:
                        setTitle2(getString2(R.string.career_information));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    private void setupPager() {
        swipeComponent = (OnBoardingSwipeComponent) findView(R.id.onBoardingSwipeComponent);
        // The activity's fragment manager is used, not a child manager of this fragment.
        swipeComponent.setAdapter(new ProfilePagerAdapter(((DoctorProfileInPagerActivity) host).getSupportFragmentManager(), buildFragments()));
    }

    private List<Fragment> buildFragments() {

        List<Fragment> fragments = new ArrayList<>();
        // The first page's title is written into the bundle returned by self() before that bundle
        // becomes its arguments.
        Bundle bundle = ((DoctorProfileInPagerActivity) host).self();

        Fragment doctorProfileFragment = new DoctorProfileFragment();
        bundle.putString("title", getString2(R.string.profile));
        doctorProfileFragment.setArguments(bundle);

        fragments.add(doctorProfileFragment);

        Fragment careerInformationFragment = new ProfileFragment3();
        Bundle bundle1 = new Bundle();
        bundle1.putString("title", getString2(R.string.career_information));
        // putAll runs after the title is written, so an intent extra also named "title" would
        // replace it.
        bundle1.putAll(((DoctorProfileInPagerActivity) host).getIntentExtras());
        careerInformationFragment.setArguments(bundle1);

        fragments.add(careerInformationFragment);

        return fragments;
    }

    /**
     * Serves a list that is built once, up front; the page count equals the list size.
     */
    static class ProfilePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        ProfilePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance at the index rather than creating a new fragment.
            return fragments.get(position);
        }
    }
}
