/*
 * Shows a full-screen dialog whose WebView displays an external assessment page for the current
 * profile, and routes that page's navigations. Every URL change is intercepted. URLs on the
 * assessment host load in the same WebView. Any other URL closes the dialog, and if its
 * isCovidSuspected query parameter reads true, the app also navigates to the appointments page
 * with a COVID_DOCS flag. handleUrl uses covidDialog, which is assigned in showCovidAssessment.
 */
package com.tallevan.sehatkahani.fragments;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.CovidSectionFragment;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class CovidAssessmentFragment extends BaseFragment {

    Dialog covidDialog = null;

    // Pages on the assessment host load in place; any other URL closes the dialog
    private void handleUrl(WebView wv, String url) {
        if (!url.contains("https://assessment.example")) {
            Uri uri = Uri.parse(url);
            // Boolean.valueOf yields true only for "true" in any letter case; a missing parameter
            // gives null, which yields false.
            boolean isSuspected = Boolean.valueOf(uri.getQueryParameter("isCovidSuspected"));
            if (isSuspected) {
                covidDialog.dismiss();
                Bundle args = new Bundle();
                args.putBoolean("COVID_DOCS", true);
                ((MainActivity) getContext()).navigateTo(R.id.nav_get_appointments, args);
            } else {
                covidDialog.dismiss();
            }
        } else {
            wv.loadUrl(url);
        }
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new CovidSectionFragment(baseView);
    }

    public void showCovidAssessment() {
        String patientId = AppPreferences.getProfileData().getId();
        String patientName = AppPreferences.getProfileData().getFullName();
        View view = View.inflate(getContext(), R.layout.dialog_covid_assessment, null);
        View loadingView = view.findViewById(R.id.loding);
        WebView wv = (WebView) view.findViewById(R.id.wv);
        // The profile id and full name are appended as two path segments after the fixed prefix.
        String url = "https://assessment.example/api/v1/user/2/"
                + patientId + "/" + Uri.encode(patientName);
        wv.loadUrl(url);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String url) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                handleUrl(webView, url);
                // Returning true stops the WebView from navigating on its own, so handleUrl alone
                // decides whether to load the URL or close the dialog.
                return true;
            }
        });
        // Uses a light full-screen theme with the title bar removed before the content view is
        // set.
        covidDialog = new Dialog(getContext(), android.R.style.Theme_Light);
        covidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        covidDialog.setContentView(view);
        covidDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the section title only when both the activity and its action bar are present.
        if (getBaseActivity() != null
                && getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setTitle(R.string.covid_section);
        }
    }
}
