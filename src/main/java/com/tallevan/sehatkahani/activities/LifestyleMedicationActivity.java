/*
 * Activity wrapper for the lifestyle and medication screen: it hands its view to a
 * LifestyleMedicationFragment presenter, takes its title from a string resource, and reports
 * auto-refresh as on.
 */
package com.tallevan.sehatkahani.activities;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.screens.LifestyleMedicationFragment;
import app.ui.base.BaseScreen;
import app.view.BaseView;
import com.sehatkahani.corp.app.R;

public class LifestyleMedicationActivity extends BaseActivity {


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected BaseScreen createPresenter(BaseView view) {
		return new LifestyleMedicationFragment(view);
	}

	@Override
	public String getScreenName() {
		return getString(R.string.lifestyle_Medication);
	}

	@Override
	public boolean isAutoRefresh() {
		return true;
	}
}
