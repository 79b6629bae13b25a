/*
 * Onboarding screen with one send button that opens the login activity from the host's activity.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Intent;

import com.tallevan.sehatkahani.activities.LoginActivity;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class OnBoardingView extends BaseScreen {

    public OnBoardingView(BaseView host) {
        super(host);
    }
    Button sendButton;
    @Override
    protected void onPrepare() {
        sendButton = (Button) findView(R.id.btnSend);
        // Each tap starts LoginActivity; this screen does not finish its own activity, so it stays
        // beneath login.
        sendButton.setOnClickListener(v -> {
                    Intent IntentObj = new Intent(host.getBaseActivity(), LoginActivity.class);
                    host.getBaseActivity().startActivity(IntentObj);
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_on_boarding;
    }

    @Override
    protected void onLoadContent() {

    }
}
