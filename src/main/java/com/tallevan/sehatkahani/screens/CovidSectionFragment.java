/*
 * Shows a COVID help screen whose cards and buttons open a tutorial video, start the assessment
 * the host offers, dial the support line, or jump to the appointments tab with a flag set. The
 * host must be a CovidAssessmentFragment whose activity is a MainActivity, since the listeners
 * cast to both.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.fragments.CovidAssessmentFragment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

public class CovidSectionFragment extends BaseFragment {
    private CardView tutorialCard, talkToDoctorCard, helpSupportCard;
    private View docsButton, supportButton;
    private String videoUrl = "http://www.youtube.com/watch?v=cxLG2wtE7TM";

    public CovidSectionFragment(BaseView host) { super(host); }

    /**
     * Navigation goes through the host fragment's activity, which getActivity returns only while
     * the host is attached.
     */
    private void openMainTab(int navId, Bundle bundle) {
        ((MainActivity) ((CovidAssessmentFragment) host).getActivity()).navigateTo(navId, bundle);
    }

    @Override protected int getLayoutId() { return R.layout.fragment_covid_section; }

    @Override protected void onPrepare() {
        tutorialCard = findView(R.id.tutorial);
        talkToDoctorCard = findView(R.id.talk_to_doc);
        helpSupportCard = findView(R.id.help_support);
        docsButton = findView(R.id.doc_se_bat_krwao);
        supportButton = findView(R.id.support_se_bat_karwao);
        findView(R.id.offers2).setSelected(true);
    }

    @Override protected void onLoadContent() {
        tutorialCard.setOnClickListener(v -> {
            // ACTION_VIEW on the video address lets the system choose an app to open it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            getHostActivity().startActivity(intent);
        });
        talkToDoctorCard.setOnClickListener(v -> {
            ((CovidAssessmentFragment) host).showCovidAssessment();
        });
        helpSupportCard.setOnClickListener(v -> AppUtils.dialSupportNumber(getHostActivity()));
        docsButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The COVID_DOCS flag reaches the appointments tab through the navigation bundle. The
            // help card and the support button dial the same number.
            bundle.putBoolean("COVID_DOCS", true);
            openMainTab(R.id.nav_get_appointments, bundle);
        });
        supportButton.setOnClickListener(v -> AppUtils.dialSupportNumber(getHostActivity()));
    }
}
