/*
 * Builds a tabbed history screen of eight sections: five PatientPastHistoryFragment tabs followed
 * by three LifestyleMedicationFragment tabs, each given its localized title under the "title"
 * argument key. onPrepare looks up the views from rootView and gives the ViewPager a
 * TabPagerAdapter. That adapter is built from the host activity's fragment manager, a title list
 * and the fragment list. It then links the TabLayout to the pager. The titles and fragments are
 * built as two separate lists that correspond only by position.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tallevan.sehatkahani.activities.PastFamilyHistoryActivity;
import com.tallevan.sehatkahani.adapters.TabPagerAdapter;
import com.tallevan.sehatkahani.fragments.LifestyleMedicationFragment;
import com.tallevan.sehatkahani.fragments.PatientPastHistoryFragment;
import com.google.android.material.tabs.TabLayout;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class PastFamilyHistoryPresenter extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public PastFamilyHistoryPresenter(BaseView host) {
        super(host);
    }

    private void findViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
    }

    /**
     * The order here must match the title list in setupViewPager, because the two lists pair up by
     * index. Each fragment gets its own new Bundle rather than sharing one.
     */
    private List<Fragment> createTabFragments() {
        List<Fragment> fragments = new ArrayList<>();
        Fragment fragment = new PatientPastHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", getString2(R.string.tab_allergy));
        fragment.setArguments(bundle);
        fragments.add(fragment);

        fragment = new PatientPastHistoryFragment();
        bundle = new Bundle();
        bundle.putString("title", getString2(R.string.tab_surgical_treatment));
        fragment.setArguments(bundle);
        fragments.add(fragment);

        fragment = new PatientPastHistoryFragment();
        bundle = new Bundle();
        bundle.putString("title", getString2(R.string.tab_immunization));
        fragment.setArguments(bundle);
        fragments.add(fragment);

        fragment = new PatientPastHistoryFragment();
        bundle = new Bundle();
        bundle.putString("title", getString2(R.string.tab_past_disease));
        fragment.setArguments(bundle);
        fragments.add(fragment);

        fragment = new PatientPastHistoryFragment();
        bundle = new Bundle();
        bundle.putString("title", getString2(R.string.tab_family_History));
        fragment.setArguments(bundle);
        fragments.add(fragment);

        // From here on the tabs use LifestyleMedicationFragment instead of
        // PatientPastHistoryFragment.
        fragment = new LifestyleMedicationFragment();
        bundle = new Bundle();
        bundle.putString("title", getString2(R.string.tab_medication));
        fragment.setArguments(bundle);
        fragments.add(fragment);

        fragment = new LifestyleMedicationFragment();
        bundle = new Bundle();
        bundle.putString("title", getString2(R.string.tab_physical_activity));
        fragment.setArguments(bundle);
        fragments.add(fragment);

        fragment = new LifestyleMedicationFragment();
        bundle = new Bundle();
        bundle.putString("title", getString2(R.string.tab_social_activity));
        fragment.setArguments(bundle);
        fragments.add(fragment);

        return fragments;
    }

    private void setupViewPager(ViewPager viewPager) {
        // Casts host to PastFamilyHistoryActivity, so this presenter only works inside that
        // activity; any other host throws ClassCastException. The double-brace list repeats the
        // eight titles from createTabFragments, so adding or reordering a tab means editing both
        // lists in the same order.
        TabPagerAdapter adapter = new TabPagerAdapter(((PastFamilyHistoryActivity) host).getSupportFragmentManager(), new ArrayList<String>() {{
            add(getString2(R.string.tab_allergy));
            add(getString2(R.string.tab_surgical_treatment));
            add(getString2(R.string.tab_immunization));
            add(getString2(R.string.tab_past_disease));
            add(getString2(R.string.tab_family_History));
            add(getString2(R.string.tab_medication));
            add(getString2(R.string.tab_physical_activity));
            add(getString2(R.string.tab_social_activity));
        }}, createTabFragments());
        viewPager.setAdapter(adapter);
    }


    @Override
    protected void onPrepare() {
        // Views must be found first, because the fields are null until then. The adapter must be
        // set before setupWithViewPager, so the TabLayout can build its tabs from the pager's
        // adapter.
        findViews();
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_past_family_history_activity;
    }

    /**
     * Nothing is loaded here; all tab content comes from the fragments created in onPrepare.
     */
    @Override
    protected void onLoadContent() {

    }
}
