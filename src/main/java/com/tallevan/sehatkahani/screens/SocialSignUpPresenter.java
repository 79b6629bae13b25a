/*
 * Completes a sign-up after social sign-in. The role flag, names, email and username are read from
 * the launching intent, the form is prefilled, and only the fields for the chosen role are shown:
 * employee ID and company for patients, PMDC number for doctors. On submit the form is validated,
 * and a SignupInput carrying the lowercased role is passed to the host's socialSignUp. The company
 * is chosen from a searchable dialog: tapping the field asks the host to load companies, and the
 * host returns them through onCompaniesLoaded.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevan.sehatkahani.activities.SocialSignUpActivity;
import com.tallevan.sehatkahani.activities.TermAndConditionActivity;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.models.CompanyData;
import com.tallevan.sehatkahani.service.input.SignupInput;
import com.tallevan.sehatkahani.tasks.FormValidator;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

import app.util.StringUtils;
import app.view.BaseView;

import java.util.ArrayList;

public class SocialSignUpPresenter extends BaseFragment {

    /**
     * Chooses between the patient and doctor fields, titles and requests. It defaults to doctor
     * when the "nameIsPatient" extra is missing.
     */
    private boolean isPatient = false;

    private TextInputLayout emailField;
    private TextInputLayout employeeIdField;
    private TextInputLayout companyNameField;
    private TextInputLayout pmdcField;
    private TextInputLayout lastNameField;
    private TextInputLayout firstNameField;
    private TextView titleView;
    private TextView termsView;
    private ImageView topIcon;
    private Button signUpButton;
    private String username, email, firstName, lastName;


    public SocialSignUpPresenter(BaseView host) {
        super(host);
    }

    private void loadIntentData() {
        isPatient = getHostActivity().getIntent().getBooleanExtra("nameIsPatient",false);
        // Missing or blank names and email become "", so the prefill steps never receive null.
        firstName = StringUtils.defaultIfBlank(getHostActivity().getIntent().getStringExtra("given_name"),"");
        lastName = StringUtils.defaultIfBlank(getHostActivity().getIntent().getStringExtra("family_name"),"");
        email = StringUtils.defaultIfBlank(getHostActivity().getIntent().getStringExtra("email"),"");
        username = StringUtils.orEmpty(getHostActivity().getIntent().getStringExtra("username"));
    }

    private SocialSignUpActivity getSocialSignUpActivity() {
        if (host instanceof SocialSignUpActivity) {
            return (SocialSignUpActivity) host;
        }
        return null;
    }

    private void bindViews() {

        emailField = (TextInputLayout) findView(R.id.tilEmail);
        employeeIdField = (TextInputLayout) findView(R.id.tilEmployeeID);
        companyNameField = (TextInputLayout) findView(R.id.tilCompanyName);
        pmdcField = (TextInputLayout) findView(R.id.tilPMDCNo);
        lastNameField = (TextInputLayout) findView(R.id.tilLastName);
        firstNameField = (TextInputLayout) findView(R.id.tilFirstName);
        titleView = (TextView) findView(R.id.tvTitle);
        topIcon = (ImageView) findView(R.id.ivTopIcon);
        signUpButton = (Button) findView(R.id.btnSignUp);
        termsView = (TextView) findView(R.id.txtTermsAndCondition);

        // The password fields in this layout are hidden and are never read by this class.
        findView(R.id.tilPassword).setVisibility(View.GONE);
        findView(R.id.tilConfirmPassword).setVisibility(View.GONE);
    }

    /**
     * The first group of calls runs every validator so each field shows its own error. The result
     * is then worked out again, using non-short-circuit &, so all checks run. Role fields count
     * only when the name and email checks pass. Example: for a doctor with an empty first name and
     * a filled PMDC number, valid is false and the method returns false.
     */
    private boolean validateForm() {

        String emailText = emailField.getEditText().getText().toString();

        FormValidator.validateRequired(firstNameField);
        FormValidator.validateRequired(lastNameField);
        FormValidator.validateEmail(emailText, emailField);

        if (isPatient) {
            FormValidator.validateRequired(employeeIdField);
            FormValidator.validateRequired(companyNameField);
        } else {
            FormValidator.validateRequired(pmdcField);
        }
        boolean valid = FormValidator.validateRequired(firstNameField) & FormValidator.validateRequired(lastNameField) & FormValidator.validateEmail(emailText, emailField);
        if (valid) {
            boolean roleFieldsValid;
            if (isPatient) {
                roleFieldsValid = FormValidator.validateRequired(employeeIdField) & FormValidator.validateRequired(companyNameField);
            } else {
                roleFieldsValid = FormValidator.validateRequired(pmdcField) & FormValidator.validateRequired(pmdcField);
            }
            return roleFieldsValid;
        }
        return false;
    }

    private void fillFields() {

        firstNameField.getEditText().setText(firstName);
        lastNameField.getEditText().setText(lastName);
        emailField.getEditText().setText(email);
        // Email is editable only when the intent supplied none. An address from the social account
        // stays fixed.
        emailField.getEditText().setEnabled(TextUtils.isEmpty(email));
    }

    private void setUpRoleViews() {
        titleView.setText(isPatient ? R.string.sign_up_as_patient : R.string.sign_up_as_doctor);
        topIcon.setImageResource(isPatient ? R.drawable.ic_patient_56 : R.drawable.ic_doctor_56);

        if (isPatient) {
            pmdcField.setVisibility(View.GONE);
            employeeIdField.setVisibility(View.VISIBLE);
            companyNameField.setVisibility(View.VISIBLE);
        } else {
            pmdcField.setVisibility(View.VISIBLE);
            employeeIdField.setVisibility(View.GONE);
            companyNameField.setVisibility(View.GONE);
        }
    }

    /**
     * The chosen CompanyData is kept as the field's tag, and its toString is the text shown.
     */
    public void onCompaniesLoaded(ArrayList<CompanyData> allCompanies) {

        DialogUtils.showSearchableListDialog(getHostActivity(),allCompanies, R.string.company_names,(index)->{
            CompanyData companyData = allCompanies.get(index);
            // Changing to a different company clears the employee ID. Picking the same company
            // keeps it.
            if (!companyNameField.getValueForValidator().equals(companyData.toString())) {
                employeeIdField.getEditText().setText(null);
            }
            companyNameField.getEditText().setText(companyData.toString());
            companyNameField.setTag(allCompanies.get(index));
        });
    }

    @Override
    protected void onPrepare() {

        loadIntentData();
        bindViews();
        setUpRoleViews();
        fillFields();
    }

    @Override
    public void onLoadContent() {

        signUpButton.setOnClickListener(v -> {
            // The keyboard is hidden before validation, so that any error messages on the fields
            // can be seen.
            AppUtils.hideKeyboardFromActivity(((SocialSignUpActivity)host));
            if (validateForm()) {

                if (isPatient) {
                    SignupInput signupRequest = new SignupInput(firstNameField.getText(), lastNameField.getText(), username, emailField.getText(),
                                null,
                            "Patient".toLowerCase(), companyNameField.getText(), employeeIdField.getText(), "1579700363202");
                    ((SocialSignUpActivity)host).socialSignUp(signupRequest);
                    // Returns so that the doctor request below is not also built and sent.
                    return;
                }

                SignupInput signupRequest = new SignupInput(firstNameField.getText(), lastNameField.getText(), username, emailField.getText(),null,
                        "Doctor".toLowerCase(), pmdcField.getText(), "1579700363202");
                ((SocialSignUpActivity)host).socialSignUp(signupRequest);
            }
        });

        // Only starts the load. The dialog opens when the host calls onCompaniesLoaded.
        companyNameField.setOnClickListener((v) ->{
            if(getSocialSignUpActivity()!=null){
                getSocialSignUpActivity().loadCompanies();
            }
        });

        // Opens the terms and conditions screen as a separate activity.
        termsView.setOnClickListener((v)->{
            getHostActivity().startActivity(new Intent(getHostActivity(), TermAndConditionActivity.class));
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_signup_activity;
    }
}
