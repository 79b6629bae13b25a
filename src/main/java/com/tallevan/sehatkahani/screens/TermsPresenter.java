/*
 * Loads the terms page from AppUrls.termsUrl into a WebView with JavaScript enabled. The inner
 * client shows the progress bar when a page starts loading and hides it when the page finishes.
 * findViews must run first so the WebView and progress bar fields are set.
 */
package com.tallevan.sehatkahani.screens;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tallevan.sehatkahani.constants.AppUrls;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

public class TermsPresenter extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;

    public TermsPresenter(BaseView host) {
        super(host);
    }

    private void findViews() {
        webView = (WebView) findView(R.id.termAndCondition);
        progressBar = (ProgressBar) findView(R.id.progressBarLoading);
    }

    @Override
    protected void onPrepare() {
        findViews();
        // JavaScript is switched on before loadUrl, so it already applies to the first page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(AppUrls.termsUrl);
        webView.setWebViewClient(new PageLoadClient());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_term_and_condition;
    }

    @Override
    protected void onLoadContent() {

    }

    // Shows the progress bar while a page is loading.
    class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every navigation in this WebView, including links followed from the terms
            // page, so the bar hides again after each page finishes.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
