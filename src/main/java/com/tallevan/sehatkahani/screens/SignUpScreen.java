/*
 * Runs a sign-up form for either a patient or a doctor under a SignUpActivity host, with the role
 * taken from the intent extra read in onPrepare. Patients see employee ID and a company field, and
 * any saved sign-up data is filled back in. Doctors see a PMDC number field instead. Submitting
 * checks the network, validates the fields for the role, builds a SignupInput with the role's
 * constructor and hands it to the host's signUp. The company field is read-only: a tap asks the
 * host to load companies, the host replies through onCompaniesLoaded, and the chosen CompanyData
 * is kept as the field's tag, from which its ID is read at submit.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Intent;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tallevan.sehatkahani.activities.SignUpActivity;
import com.tallevan.sehatkahani.activities.TermAndConditionActivity;
import com.tallevan.sehatkahani.components.TextInputLayoutNew;
import com.tallevan.sehatkahani.entities.models.CompanyData;
import com.tallevan.sehatkahani.tasks.FormValidator;
import com.tallevan.sehatkahani.service.input.SignupInput;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

import app.util.NetworkUtils;
import app.util.UiUtils;
import app.view.BaseView;

import java.util.ArrayList;

public class SignUpScreen extends BaseFragment {

    private TextInputLayoutNew phoneInput, emailInput, passwordInput, confirmPasswordInput, employeeIdInput,
        companyNameInput, pmdcNumberInput, lastNameInput, firstNameInput;
    private TextView titleView, termsView;
    private Button signUpButton;
    /**
     * False means the doctor form.
     */
    private boolean isPatient = false;
    /**
     * ID of a company from saved sign-up data, waiting for the company list to turn it into a
     * name; null means the next list opens the picker.
     */
    private String pendingCompanyId = null;

    public SignUpScreen(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_signup_activity;
    }

    @Override
    protected int getToolbarId() {
        return R.id.layoutToolbar;
    }

    /**
     * Reached only from the patient branch of updateRoleFields. The phone comes from the pair's
     * second value, and loading companies lets the saved company ID be shown as a name.
     */
    private void fillSavedSignup() {
        final Pair<SignupInput, String> data = AppPreferences.getSignupData();
        if (data != null) {
            phoneInput.setValue(data.second);
            emailInput.setValue(data.first.getEmail());
            passwordInput.setValue(data.first.getPassword());
            firstNameInput.setValue(data.first.getFirstName());
            lastNameInput.setValue(data.first.getLastName());
            employeeIdInput.setValue(data.first.getEmployeeId());
            pendingCompanyId = data.first.getCompanyId();
            getSignUpActivity().loadCompanies();
        }
    }

    private SignUpActivity getSignUpActivity() {
        if (host instanceof SignUpActivity) {
            return (SignUpActivity) this.host;
        } else {
            return null;
        }
    }

    private void bindViews() {
        phoneInput = (TextInputLayoutNew) findView(R.id.inPhone);
        emailInput = (TextInputLayoutNew) findView(R.id.inEmail);
        passwordInput = (TextInputLayoutNew) findView(R.id.inPassword);
        confirmPasswordInput = (TextInputLayoutNew) findView(R.id.inConfirmPassword);
        employeeIdInput = (TextInputLayoutNew) findView(R.id.inEmployeeID);
        companyNameInput = (TextInputLayoutNew) findView(R.id.inCompanyName);
        pmdcNumberInput = (TextInputLayoutNew) findView(R.id.inPMDCNo);
        lastNameInput = (TextInputLayoutNew) findView(R.id.inLastName);
        firstNameInput = (TextInputLayoutNew) findView(R.id.inFirstName);
        titleView = (TextView) findView(R.id.tvTitle);
        signUpButton = (Button) findView(R.id.btnSignUp);
        termsView = (TextView) findView(R.id.txtTermsAndCondition);
    }

    /**
     * Calls every validator once without using the results, so each one acts on its field even
     * when an earlier one fails. The && chain below then decides the result and stops at the first
     * failure; an empty first name, for example, ends the chain there and returns false.
     */
    private boolean validateForm() {
        final String email = emailInput.getValueForValidator();
        final String password = passwordInput.getValueForValidator();
        final String confirmPassword = confirmPasswordInput.getValueForValidator();

        FormValidator.validateRequired(firstNameInput);
        FormValidator.validatePhone(phoneInput);
        FormValidator.validateRequired(lastNameInput);
        FormValidator.validateEmail(email, emailInput);
        FormValidator.validatePassword(password, passwordInput);
        FormValidator.validateConfirmPassword(password, confirmPassword, confirmPasswordInput);
        // Only the fields shown for the role are checked: employee ID and company for patients,
        // PMDC number for doctors.
        if (isPatient) {
            FormValidator.validateRequired(employeeIdInput);
            FormValidator.validateRequired(companyNameInput);
        } else {
            FormValidator.validateRequired(pmdcNumberInput);
        }

        if (FormValidator.validateRequired(firstNameInput) && FormValidator.validateRequired(lastNameInput)
            && FormValidator.validateEmail(email, emailInput) && FormValidator.validatePassword(password, passwordInput)
            && FormValidator.validateConfirmPassword(password, confirmPassword, confirmPasswordInput)
            && FormValidator.validatePhone(phoneInput)) {
            if (isPatient) {
                if (FormValidator.validateRequired(employeeIdInput) && FormValidator.validateRequired(companyNameInput)) {
                    return true;
                }
            } else {
                if (FormValidator.validateRequired(pmdcNumberInput) && FormValidator.validateRequired(pmdcNumberInput)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void submitSignUp() {
        // Without a connection the host shows its no-network message and nothing is validated.
        if (NetworkUtils.isConnected(((SignUpActivity) host).getBaseContext())) {
            if (validateForm()) {
                final String phone = phoneInput.getValueForValidator();
                final String email = emailInput.getValueForValidator();
                final String password = passwordInput.getValueForValidator();
                final String firstName = firstNameInput.getValueForValidator();
                final String lastName = lastNameInput.getValueForValidator();
                final String pmdcNo = pmdcNumberInput.getValueForValidator();
                final String employeeId = employeeIdInput.getValueForValidator();
                // doctors have no company selected
                final String companyId = isPatient ? String.valueOf(((CompanyData) companyNameInput.getTag()).getId()) : null;
                if (isPatient) {
                    // The patient role name is sent lowercased, the email fills two arguments, and
                    // the phone goes to signUp separately.
                    final SignupInput signupData = new SignupInput(firstName, lastName, email, email, password,
                        "Patient".toLowerCase(), companyId, employeeId, "1579700363202");
                    ((SignUpActivity) host).signUp(signupData, phone, null);
                } else {
                    // The doctor constructor takes the PMDC number in place of company and
                    // employee ID, and signUp gets no phone.
                    final SignupInput signupData = new SignupInput(firstName, lastName, email, email, password,
                        "Doctor".toLowerCase(), pmdcNo, "1579700363202");
                    ((SignUpActivity) host).signUp(signupData, null, null);
                }
            }
        } else {
            ((SignUpActivity) host).showNoNetworkMessage();
        }
    }

    private void updateRoleFields() {
        titleView.setText(isPatient ? R.string.sign_up_as_patient : R.string.sign_up_as_doctor);
        if (isPatient) {
            pmdcNumberInput.setVisibility(View.GONE);
            employeeIdInput.setVisibility(View.VISIBLE);
            companyNameInput.setVisibility(View.VISIBLE);
            // Saved sign-up data is restored only on the patient form.
            fillSavedSignup();
        } else {
            pmdcNumberInput.setVisibility(View.VISIBLE);
            employeeIdInput.setVisibility(View.GONE);
            companyNameInput.setVisibility(View.GONE);
        }
    }

    public void showKeyboard() {
        UiUtils.hideKeyboard(emailInput.getEditText(), host.getBaseActivity());
    }

    public void onCompaniesLoaded(final ArrayList<CompanyData> companyArrayList) {
        // While a saved company is pending, the loaded list resolves it silently and no picker
        // opens; if no ID matches, the pending ID is dropped so the picker opens next time.
        if (pendingCompanyId != null) {
            for (final CompanyData companyData : companyArrayList) {
                if (companyData.getId().equals(pendingCompanyId)) {
                    companyNameInput.setValue(companyData.toString());
                    companyNameInput.setTag(companyData);
                    break;
                }
            }
            pendingCompanyId = null;
        } else {
            DialogUtils.showSearchableListDialog(getHostActivity(), companyArrayList, R.string.company_names,
                index -> {
                    final CompanyData companyData = companyArrayList.get(index);
                    // Choosing a different company from the one shown clears the employee ID;
                    // choosing the same one keeps it.
                    if (!companyNameInput.getValueForValidator().equals(companyData.toString())) {
                        employeeIdInput.setValue(null);
                    }
                    companyNameInput.setValue(companyData.toString());
                    companyNameInput.setTag(companyArrayList.get(index));
                });
        }
    }

    @Override
    protected void onPrepare() {
        // A missing extra defaults to false, which gives the doctor form.
        isPatient = getHostActivity().getIntent().getBooleanExtra("nameIsPatient", false);
        bindViews();
        updateRoleFields();
    }

    @Override
    public void onLoadContent() {
        signUpButton.setOnClickListener(v -> submitSignUp());

        companyNameInput.setOnClickListener(v -> {
            // Each tap reloads the list; once no saved company is pending, the reply opens the
            // picker.
            if (getSignUpActivity() != null) {
                getSignUpActivity().loadCompanies();
            }
        });
        // Read-only, so the company is set only through the picker or saved data, which keeps the
        // tag and the text in step.
        companyNameInput.makeReadOnly();
        termsView.setOnClickListener(v -> getHostActivity().startActivity(new Intent(getHostActivity(), TermAndConditionActivity.class)));
        employeeIdInput.getEditText().setOnKeyListener((v, keyCode, event) -> {
            // Enter in the last field of each role submits the form; only key down submits, so
            // one press submits once.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitSignUp();
                }
                // Enter is consumed on both key down and key up, so it never reaches the field
                // itself.
                return true;
            }
            return false;
        });
        pmdcNumberInput.getEditText().setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitSignUp();
                }
                return true;
            }
            return false;
        });
    }
}
