/*
 * Checks form fields and reports each problem through the field's error text, returning false on
 * failure and true otherwise. Several validators use isValid() to mean the field is required, so
 * empty input fails only when it returns true.
 */
package com.tallevan.sehatkahani.utils;

import android.text.TextUtils;

import com.tallevan.sehatkahani.callbacks.Validatable;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.sehatkahani.corp.app.R;

public class FormValidators {

    public static boolean validateMinLength(TextInputLayout textInputLayout, int length) {
        if (textInputLayout.getEditText().getText().toString().length() < length) {
            // The message is given length - 1. For example, a minimum of 11 characters shows 10.
            textInputLayout.setError(String.format(AppUtils.getString(R.string.error_minium_number_required), length - 1));
            return false;
        }
        // Setting an empty error clears any message left by an earlier failed check.
        textInputLayout.setError("");
        return true;
    }

    /**
     * Trimmed input shorter than 13 characters fails whether or not the field is required. Only
     * required fields also fail when empty. Length is the only rule, so a 12-character entry fails
     * and a 14-character one passes.
     */
    public static boolean validateNic(Validatable obj) {
        boolean validate = obj.isValid();

        String inputData = obj.getValueForValidator().trim();
        if (validate) {
            if (inputData.isEmpty()) {
                obj.setErrorFromValidator(String.format(AppUtils.getString(R.string.req_nic)));
                return false;
            } else if (!TextUtils.isEmpty(inputData) && inputData.length() < 13) {
                obj.setErrorFromValidator(String.format(AppUtils.getString(R.string.invalid_nic)));
                return false;
            }
        } else if (!TextUtils.isEmpty(inputData) && inputData.length() < 13) {
            obj.setErrorFromValidator(String.format(AppUtils.getString(R.string.invalid_nic)));
            return false;
        }

        return true;
    }

    public static boolean validateRequired(Validatable obj) {
        if (obj.isValid()) {
            String inputData = obj.getValueForValidator().trim();
            if (inputData != null && inputData.isEmpty()) {
                // The field title, with any asterisk removed, fills the message.
                obj.setErrorFromValidator(String.format(AppUtils.getString(R.string.field_is_required), obj.getTitleForValidator().replace("*", "")));
                return false;
            }
        }

        return true;
    }

    /**
     * Empty text fails as a required field, and text that parses to 0 fails as a zero fee.
     * Non-numeric text makes parseInt throw NumberFormatException to the caller.
     */
    public static boolean validateFee(TextInputLayout textInputLayout) {
        if (TextUtils.isEmpty(textInputLayout.getText())) {
            textInputLayout.setErrorFromValidator(String.format(AppUtils.getString(R.string.field_is_required), textInputLayout.getTitleForValidator().replace("*", "")));
            return false;
        }

        if (Integer.parseInt(textInputLayout.getText()) == 0) {
            textInputLayout.setErrorFromValidator(String.format(AppUtils.getString(R.string.error_fee_cannot_zero), textInputLayout.getTitleForValidator().replace("*", "")));
            return false;
        }
        textInputLayout.setError("");
        return true;
    }

    /**
     * Empty input passes unless the field is required. Non-numeric input returns false without
     * setting an error. Only ages above maxAge fail, so a maximum of 60 accepts 60 and rejects 61.
     */
    public static boolean validateMaxAge(Validatable obj, int maxAge) {
        if (obj.getValueForValidator().isEmpty()) {
            if (obj.isValid()) {
                obj.setErrorFromValidator(String.format(AppUtils.getString(R.string.field_is_required), obj.getTitleForValidator().replace("*", "")));
                return false;
            }
            return true;
        }

        Integer age = null;
        try {
            age = Integer.parseInt(obj.getValueForValidator());

        } catch (Exception exception) {
            return false;
        }
        if (age != null && age > maxAge) {
            obj.setErrorFromValidator(String.format(AppUtils.getString(R.string.field_max_age), maxAge));
            return false;
        }

        return true;
    }
}
