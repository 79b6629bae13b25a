/*
 * Hosts three tabs, medication, physical activity and social activity, in a ViewPager linked to a
 * TabLayout. onPrepare finds both views, installs a TabsPagerAdapter built from the host
 * activity's fragment manager, and only then links the tabs to the pager, so the pager already has
 * its pages when linked.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tallevan.sehatkahani.activities.LifestyleMedicationActivity;
import com.tallevan.sehatkahani.adapters.TabsPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class LifestyleMedicationFragment extends BaseFragment {
	
	private TabLayout tabLayout;
	private ViewPager viewPager;
	
	public LifestyleMedicationFragment(BaseView host) {
		super(host);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_lifestyle_medication_activity;
	}
	
	@Override
	protected void onPrepare() {
		findViews();
		setupTabs(viewPager);
		tabLayout.setupWithViewPager(viewPager);
	}
	
	@Override
	protected void onLoadContent() {
	
	}
	
	private void findViews() {
		tabLayout = findView(R.id.tabs);
		viewPager = findView(R.id.viewpager);
	}
	
	/**
	 * Builds one fragment per tab, each carrying its tab title under the "title" argument. Keep
	 * this order in step with the title list in setupTabs, which names the same strings in the
	 * same order.
	 */
	private List<Fragment> createTabFragments() {
		List<Fragment> fragments = new ArrayList<>();
		
		// The fully qualified name is needed because that class shares its simple name with this
		// screen class.
		Fragment fragment1 = new com.tallevan.sehatkahani.fragments.LifestyleMedicationFragment();
		Bundle b1 = new Bundle();
		b1.putString("title", getString2(R.string.tab_medication));
		fragment1.setArguments(b1);
		fragments.add(fragment1);
		
		Fragment fragment2 = new com.tallevan.sehatkahani.fragments.LifestyleMedicationFragment();
		Bundle b2 = new Bundle();
		b2.putString("title", getString2(R.string.tab_physical_activity));
		fragment2.setArguments(b2);
		fragments.add(fragment2);
		
		Fragment fragment3 = new com.tallevan.sehatkahani.fragments.LifestyleMedicationFragment();
		Bundle b3 = new Bundle();
		b3.putString("title", getString2(R.string.tab_social_activity));
		fragment3.setArguments(b3);
		fragments.add(fragment3);
		
		return fragments;
	}
	
	private void setupTabs(ViewPager viewPager) {
		// The cast requires the host to be a LifestyleMedicationActivity; the titles go in as an
		// anonymous ArrayList filled by an instance initializer.
		TabsPagerAdapter adapter = new TabsPagerAdapter(((LifestyleMedicationActivity)host).getSupportFragmentManager(),
				new ArrayList<String>() {{
					add(getString2(R.string.tab_medication));
					add(getString2(R.string.tab_physical_activity));
					add(getString2(R.string.tab_social_activity));
				}},
				createTabFragments());
		viewPager.setAdapter(adapter);
	}
	
	
}
