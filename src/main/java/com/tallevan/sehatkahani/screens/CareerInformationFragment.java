/*
 * Shows a doctor's career details as a fixed set of rows, each holding an icon, a title and either
 * one value or a wrap of tag views. onPrepare reads the doctor from the host activity's intent and
 * swaps in the profile stored in AppPreferences when the ids match. It then looks up the row views
 * and binds them; findViews must run before bindData, because binding writes into those view
 * fields. Only the experience row can open the career editor, and its result under request code 29
 * replaces the doctor and rebinds every row.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevan.sehatkahani.activities.EditProfileActivity;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.List;

public class CareerInformationFragment extends BaseFragment {
	private View experienceView;
	private View specialitiesView;
	private View hospitalsView;
	private View qualificationsView;
	private View awardsView;
	private View workAddressView;
	private View workNumberView;
	/**
	 * Doctor whose details are shown; it is set in onPrepare, replaced after a successful edit,
	 * and read on every bindData call.
	 */
	private DoctorData doctor;
	
	public CareerInformationFragment(BaseView host) {
		super(host);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_career_information;
	}
	
	@Override
	protected void onLoadContent() {
	
	}
	
	/**
	 * Picks a format string by which parts are present: years 3 with months null uses s_year, and
	 * years 3 with months 2 uses s_year_s_month with both values. When both are null it returns
	 * null, which bindRow then shows as the na string.
	 */
	private String formatExperience(Integer years, Integer months) {
		if (years == null && months == null)
			return null;
		else if (months == null)
			return String.format(getString2(R.string.s_year), years);
		else if (years == null)
			return String.format(getString2(R.string.s_month), months);
		else
			return String.format(getString2(R.string.s_year_s_month), years, months);
	}
	
	private void findViews() {
		experienceView = findView(R.id.iExperience);
		specialitiesView = findView(R.id.iSpecialities);
		hospitalsView = findView(R.id.iHospitals);
		qualificationsView = findView(R.id.iQualifications);
		awardsView = findView(R.id.iAwards);
		workAddressView = findView(R.id.iWorkAddress);
		workNumberView = findView(R.id.iWorkNumber);
	}
	
	private void bindData() {
		// The edit flag compares this doctor's id with the stored profile's id, so the pencil
		// shows only on one's own profile. doctor and its id must be set before this runs.
		bindRow(experienceView, R.drawable.ic_cd_experience, R.string.experience,
				formatExperience(doctor.getExperienceYears(), doctor.getExperienceMonths()),
				doctor.getId().equals(AppPreferences.getProfileData().getId()));
		bindTagRow(specialitiesView, R.drawable.ic_cd_specialities, R.string.specialities, doctor.getDoctorSpecialities());
		bindTagRow(hospitalsView, R.drawable.ic_cd_hospital, R.string.hospital, doctor.getDoctorHospitals());
		bindTagRow(qualificationsView, R.drawable.ic_cd_qualification, R.string.qualification, doctor.getDoctorQualifications());
		bindTagRow(awardsView, R.drawable.ic_cd_awards, R.string.awards_and_achievements, doctor.getDoctorAwards());
		bindSimpleRow(workAddressView, R.drawable.ic_cd_work_address, R.string.work_address, doctor.getWorkAddress());
		bindSimpleRow(workNumberView, R.drawable.ic_cd_phone, R.string.work_phone, doctor.getWorkPhone());
	}
	
	private void bindSimpleRow(View view, int drawableId, int titleId, String content) {
		bindRow(view, drawableId, titleId, content, false);
	}
	
	/**
	 * Fills a single-value row, showing the na string for null or empty content. A non-editable
	 * row hides the pencil with INVISIBLE, so it keeps its layout space, and clears its click
	 * listener so a rebind drops any earlier handler.
	 */
	private void bindRow(View view, int drawableId, int titleId, String content, boolean isEditable) {
		((ImageView) view.findViewById(R.id.ivIcon)).setImageResource(drawableId);
		((TextView) view.findViewById(R.id.tvTitle)).setText(titleId);
		((TextView) view.findViewById(R.id.tvValue)).setText(TextUtils.isEmpty(content) ? getString2(R.string.na) : content);
		ImageView editImage = view.findViewById(R.id.ivEditCareerDetail);
		editImage.setVisibility(isEditable ? View.VISIBLE : View.INVISIBLE);
		// The editor is started from the host activity with request code 29, the code
		// onActivityResult matches, and the extra marks the edit as the career type.
		editImage.setOnClickListener(isEditable ? (v -> {
			Intent intent = new Intent(getHostActivity(), EditProfileActivity.class);
			intent.putExtra("extraProfileEditType", "extraProfileEditTypeCareer");
			if(getHostActivity() != null)
				getHostActivity().startActivityForResult(intent, 29);
		}) : null);
	}
	
	/**
	 * Null or empty lists show the tvNa label and hide the flex container. Otherwise the container
	 * is cleared first, so a rebind after an edit does not stack duplicate tags, and one tv_tag
	 * view is inflated per item, using its toString.
	 */
	private void bindTagRow(View view, int drawableId, int titleId, List<LookupData> items) {
		((ImageView) view.findViewById(R.id.ivIcon)).setImageResource(drawableId);
		((TextView) view.findViewById(R.id.tvTitle)).setText(titleId);
		TextView naView = view.findViewById(R.id.tvNa);
		ViewGroup flexBox = view.findViewById(R.id.flexBox);
		if(items == null || items.size() == 0) {
			naView.setVisibility(View.VISIBLE);
			flexBox.setVisibility(View.GONE);
		} else {
			naView.setVisibility(View.GONE);
			flexBox.setVisibility(View.VISIBLE);
			flexBox.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getHostActivity());
			for(LookupData data : items) {
				TextView tvTag = (TextView) inflater.inflate(R.layout.tv_tag, flexBox, false);
				tvTag.setText(data.toString());
				flexBox.addView(tvTag);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 29 that carries data is used; the returned profile
		// replaces doctor as a whole before all rows are rebound.
		if(requestCode == 29 && resultCode == Activity.RESULT_OK && data != null) {
			doctor = data.getParcelableExtra("extraProfileData");
			bindData();
		}
	}
	
	@Override
	protected void onPrepare() {
		doctor = getHostActivity().getIntent().getParcelableExtra("extraProfileData");
		ProfileData data = AppPreferences.getProfileData();
		// When the ids match, the stored profile replaces the parcelled doctor, and the cast
		// requires that stored ProfileData to be a DoctorData.
		if(doctor.getId().equals(data.getId())) {
			doctor = (DoctorData) data;
		}
		findViews();
		bindData();
	}
}
