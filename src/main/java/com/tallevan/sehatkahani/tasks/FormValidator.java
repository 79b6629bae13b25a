/*
 * Static checks for form input that report problems straight onto the field being checked. Each
 * validate method tests for an empty value first and then, where it has one, a format rule. At the
 * first failure it sets a localized error message on the field and returns false; otherwise it
 * clears the error with null and returns true. The isValid helpers only match a string against
 * Android's Patterns or a regular expression, and the validate methods call them for the format
 * step.
 */
package com.tallevan.sehatkahani.tasks;

import android.util.Patterns;

import com.tallevan.sehatkahani.callbacks.Validatable;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import app.util.StringUtils;

import java.util.regex.Pattern;

public class FormValidator {
    /**
     * Only the confirmation is tested for emptiness. The match uses equals, so it is exact and
     * case-sensitive: "Secret1" against "secret1" fails with the mismatch message.
     */
    public static boolean validateConfirmPassword(String password, String confirmPassword, Validatable field) {
        if (StringUtils.isEmpty(confirmPassword)) {
            field.setErrorFromValidator(AppUtils.getString(R.string.confirm_password_is_required));
            return false;
        } else if (!password.equals(confirmPassword)) {
            field.setErrorFromValidator(AppUtils.getString(R.string.error_confirm_password));
            return false;
        }
        field.setErrorFromValidator(null);
        return true;
    }

    public static boolean validateEmail(String email, Validatable field) {
        if (StringUtils.isEmpty(email)) {
            field.setErrorFromValidator(AppUtils.getString(R.string.email_is_required));
            return false;
        } else if (!isValidEmail(email)) {
            field.setErrorFromValidator(AppUtils.getString(R.string.invalid_email_address));
            return false;
        }
        field.setErrorFromValidator(null);
        return true;
    }

    /**
     * Works on a TextInputLayout directly rather than a Validatable, so the caller supplies the
     * message and setError receives it unchanged.
     */
    public static boolean validateTextInputNotEmpty(TextInputLayout field, String errorMessage) {
        if (StringUtils.isEmpty(field.getEditText().getText().toString())) {
            field.setError(errorMessage);
            return false;
        }

        field.setError(null);
        return true;
    }

    public static boolean validateRequired(Validatable field) {
        if (StringUtils.isEmpty(field.getValueForValidator())) {
            // Every "*" is removed from the field title before it fills the format string, so a
            // title such as "Name*" produces the message for "Name".
            field.setErrorFromValidator(String.format(AppUtils.getString(R.string.field_is_required), field.getTitleForValidator().replace("*", "")));
            return false;
        }
        field.setErrorFromValidator(null);
        return true;
    }

    public static boolean validatePassword(String password, Validatable field) {
        if (StringUtils.isEmpty(password)) {
            field.setErrorFromValidator(AppUtils.getString(R.string.password_is_required));
            return false;
        } else if (!isValidPassword(password)) {
            field.setErrorFromValidator(AppUtils.getString(R.string.error_valid_password));
            return false;
        }
        field.setErrorFromValidator(null);
        return true;
    }

    public static boolean validatePhone(Validatable field) {
        if (StringUtils.isEmpty(field.getValueForValidator())) {
            field.setErrorFromValidator(AppUtils.getString(R.string.phone_is_required));
            return false;
        } else if (!isValidPhone(field.getValueForValidator())) {
            field.setErrorFromValidator(AppUtils.getString(R.string.invalid_phone_address));
            return false;
        }
        field.setErrorFromValidator(null);
        return true;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Any 8 to 20 characters
    public static boolean isValidPassword(String password) {
        // matches() needs the whole string to fit, so 7 or 21 characters fail. "." does not match
        // line terminators by default, so a password containing a newline also fails.
        return Pattern.compile(".{8,20}").matcher(password).matches();
    }

    public static boolean isValidPhone(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

}
