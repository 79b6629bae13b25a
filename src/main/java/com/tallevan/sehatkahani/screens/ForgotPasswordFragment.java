/*
 * Screen for requesting a password reset by email. onPrepare binds the views, and onLoadContent
 * wires the send and OK buttons. The host, always cast to ForgotPasswordActivity, sends the
 * request, shows the no-network notice and closes the screen. showSuccess hides the form and shows
 * the success panel in its place, so this fragment works only inside that activity.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;
import android.widget.LinearLayout;

import com.tallevan.sehatkahani.activities.ForgotPasswordActivity;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.tasks.FormValidator;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.EditText;

import app.util.NetworkUtils;
import app.util.UiUtils;
import app.view.BaseView;

public class ForgotPasswordFragment extends BaseFragment {

    // views
    private EditText emailField;
    private TextInputLayout emailLayout;
    private Button sendButton, okButton;
    private LinearLayout formLayout, successLayout;


    public ForgotPasswordFragment(BaseView baseView) {
        super(baseView);
    }

    /**
     * Only hides the soft keyboard for the email field; it writes no text into the field.
     */
    public void prefillEmail() {
        UiUtils.hideKeyboard(emailField, host.getBaseActivity());
    }

    public void showSuccess() {
        formLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The views bound here are used by onLoadContent and showSuccess, so this step has to run
     * before either of them.
     */
    @Override
    protected void onPrepare() {
        // views
        emailLayout = findView(R.id.tilEmail);
        emailField = findView(R.id.editTxtEmail);
        sendButton = findView(R.id.btnSend);
        okButton = findView(R.id.btnOk);
        formLayout = findView(R.id.layoutForgetPassword);
        successLayout = findView(R.id.layoutForgetPasswordSuccess);
    }

    @Override
    public void onLoadContent() {
        // Checks run in a fixed order: network first, then email format. The reset request is sent
        // only when both pass. An invalid email is reported on emailLayout by the validator and
        // sends nothing, and having no network shows the host's notice instead.
        sendButton.setOnClickListener(v -> {
            AppUtils.hideKeyboardFromActivity((ForgotPasswordActivity) host);
            if (NetworkUtils.isNetworkAvailable(((ForgotPasswordActivity) host).getBaseContext())) {
                if(FormValidator.validateEmail(emailField.getText().toString(),emailLayout)){
                    (( ForgotPasswordActivity)host).requestPasswordReset(emailField.getText().toString());
                 }
            } else {
                (( ForgotPasswordActivity)host).showNoNetwork();
            }

        });

        // The OK button on the success panel closes the host activity.
        okButton.setOnClickListener(v -> (( ForgotPasswordActivity)host).finish());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_forgot_password_activity;
    }
}
