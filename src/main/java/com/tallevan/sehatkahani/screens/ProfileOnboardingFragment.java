/*
 * Runs profile onboarding as a ViewPager of form pages with a dot indicator, storing each page's
 * values in its own map and submitting them merged to the ProfileActivity host from the last page.
 * Patients get a separate nav bar with its own next button, and others get the plain next button.
 * Both buttons call saveCurrentPageAndAdvance, which pulls the current page's values from
 * providers inherited from AbstractFormFragment. Skipping instead submits a small patient map
 * built from session user data. onPrepare must run before onLoadContent, because listeners are set
 * on views and the adapter created there.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.tallevan.sehatkahani.activities.ProfileActivity;
import com.tallevan.sehatkahani.adapters.PatientPagerAdapter;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.service.ServiceUtils;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.MapUtils;
import com.sehatkahani.corp.app.R;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import app.view.BaseView;

import okhttp3.RequestBody;

import java.util.HashMap;

public class ProfileOnboardingFragment extends AbstractFormFragment implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private WormDotsIndicator dotsIndicator;
	private Button nextButton;
	private Button skipButton;
	private PatientPagerAdapter pagerAdapter;
	private boolean isPatient;
	
	/**
	 * Page results: patientDetails holds page 0, careerDetails page 1 and medicalDetails page 2,
	 * each set when the user leaves that page.
	 */
	private HashMap<String, String> careerDetails;
	private HashMap<String, String> patientDetails;
	private HashMap<String, String> medicalDetails;
	private View patientNavLayout;
	private Button patientNextButton;
	
	public ProfileOnboardingFragment(BaseView host) {
		super(host);
	}
	
	private ProfileActivity getProfileActivity() {
		if(host instanceof ProfileActivity) {
			return (ProfileActivity) host;
		} else
			return null;
	}
	
	@Override
	protected int getProgressBarId() {
		return R.id.progressBarLayoutProfileActivity;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_profile_activity;
	}
	
	private void bindViews() {
		viewPager = findView(R.id.vpProfilePages);
		dotsIndicator = findView(R.id.dotsIndicator);
		nextButton = findView(R.id.btnNext);
		skipButton = findView(R.id.btnSkip);
		patientNavLayout = findView(R.id.relPatientNav);
		patientNextButton = findView(R.id.btnPatNext);
		patientNavLayout.setVisibility(SessionManager.getInstance().isPatient() ? View.VISIBLE : View.GONE);
		nextButton.setVisibility(SessionManager.getInstance().isPatient() ? View.GONE : View.VISIBLE);
	}
	
	@Override
	protected void onPrepare() {
		bindViews();
		
		isPatient = SessionManager.getInstance().isPatient();
		pagerAdapter = new PatientPagerAdapter(getHostActivity().getSupportFragmentManager(), isPatient);
		// Keeping every page alive offscreen keeps the page fragments, and their entered values,
		// while the user moves back and forth.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.setAdapter(pagerAdapter);
		dotsIndicator.setViewPager(viewPager);
	}
	
	@Override
	protected void onLoadContent() {
		patientNextButton.setOnClickListener(v -> saveCurrentPageAndAdvance());
		nextButton.setOnClickListener(v -> saveCurrentPageAndAdvance());
		skipButton.setOnClickListener(v -> AppUtils.showOneButtonDialog("", getString2(R.string.msg_skip_onboarding), getString2(R.string.ok), (dialog, which) -> {
			dialog.dismiss();
			skipOnboarding();
		}, getProfileActivity()));
		viewPager.addOnPageChangeListener(this);
	}
	
	private void advanceOrSubmit() {
		// Any page but the last advances by one. On the last page the three maps are merged,
		// converted to request bodies and sent with getFile's file; with 3 pages, items 0 and 1
		// advance and item 2 submits.
		if(viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		} else {
			if(getProfileActivity() != null) {
				HashMap<String, RequestBody> data = ServiceUtils.convertHashMapToRequestBody(
						MapUtils.mergeMaps(patientDetails, careerDetails, medicalDetails));
				getProfileActivity().updateProfile(data, getFile());
			}
		}
	}
	
	private void saveCurrentPageAndAdvance() {
		// Each case stores the map for the page being left. A null provider or null result returns
		// early, so the pager stays where it is, while items past 2 go straight to
		// advanceOrSubmit.
		switch(viewPager.getCurrentItem()) {
			case 0:
				if(formParamsProvider == null) return;
				patientDetails = formParamsProvider.getParams();
				if(patientDetails == null) return;
				break;
			case 1:
				if(fieldsProvider == null) return;
				careerDetails = fieldsProvider.getFields();
				if(careerDetails == null) return;
				break;
			case 2:
				if(extraParamsProvider == null) return;
				medicalDetails = extraParamsProvider.getExtraParams();
				if(medicalDetails == null) return;
				break;
		}
		advanceOrSubmit();
	}
	
	private void skipOnboarding() {
		patientDetails = new HashMap<>();
		// Names and ids are read from the session's user-data map by claim key, and a missing key
		// gives a null value.
		HashMap<String, String> userData = SessionManager.getInstance().getUserData();
		String firstName = userData.get("given_name");
		String lastName = userData.get("family_name");
		String empId = userData.get("custom:employeeId");
		String companyId = userData.get("custom:companyId");
		patientDetails = new ProfileData().createBasicInfoPatientMap(firstName, lastName, empId, companyId);
		// getProfileActivity is used without a check here, so skipping requires the host to be a
		// ProfileActivity.
		getProfileActivity().updateProfile(ServiceUtils.convertHashMapToRequestBody(patientDetails), getFile());
	}
	
	/**
	 * Moves back one page and hides the keyboard; on the first page it does nothing.
	 */
	public void goToPreviousPage() {
		if(viewPager.getCurrentItem() > 0) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			AppUtils.hideKeyboardFromActivity(getHostActivity());
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
	
	@Override
	public void onPageSelected(int position) {
		// Reads the pager's current item rather than position, so the plain next button reads
		// finish on the last page, for example item 2 of 3.
		nextButton.setText(viewPager.getCurrentItem() == pagerAdapter.getCount() - 1 ? R.string.finish:R.string.next);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) { }
}
