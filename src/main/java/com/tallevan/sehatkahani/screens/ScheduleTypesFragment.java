/*
 * Schedule screen that binds a view pager and a tab strip. When hosted by a SetScheduleActivity,
 * it fills the pager with a RosterPagerAdapter using that activity's fragment manager, then links
 * the tabs to the pager.
 */
package com.tallevan.sehatkahani.screens;

import androidx.viewpager.widget.ViewPager;

import com.tallevan.sehatkahani.activities.SetScheduleActivity;
import com.tallevan.sehatkahani.adapters.RosterPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

public class ScheduleTypesFragment extends BaseFragment {

  private ViewPager viewPager;
  private TabLayout tabLayout;

  public ScheduleTypesFragment (BaseView baseObject) {
    super(baseObject);
  }

  private SetScheduleActivity getScheduleActivity () {
    if (host instanceof SetScheduleActivity) {
      return (SetScheduleActivity) host;
    }
    return null;
  }

  private void bindViews () {
    viewPager = findView(R.id.vpScheduleTypes);
    tabLayout = findView(R.id.tabLayout);
  }

  @Override
  protected void onPrepare () {
    bindViews();
    if (getScheduleActivity()!= null) {
      viewPager.setAdapter(new RosterPagerAdapter(getHostActivity(), getScheduleActivity().getSupportFragmentManager()));
    }
    // Linking runs even when the host is another type; with no adapter set there are no pages to
    // make tabs from.
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  protected int getLayoutId () {
    return R.layout.activity_set_schedule;
  }

  @Override
  protected void onLoadContent () {

  }
}
