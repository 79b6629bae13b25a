/*
 * Drives Firebase phone-number verification: sendCode asks Firebase to text a code to the number
 * in international form, and Firebase reports back through the overridden state callbacks. When a
 * code is sent, the verification id and phone number are stored in preferences with a
 * wasIAuthenticating flag, so restoreFromPrefs can rebuild a manager later and verifyCode can
 * still finish sign-in. Sign-in success clears the flag and runs the verified callback; failures
 * reach the error callback as a string. A restored manager has no callbacks, so the setters must
 * be called before sending or verifying.
 */
package com.tallevan.sehatkahani.session;

import androidx.fragment.app.FragmentActivity;

import com.tallevan.sehatkahani.callbacks.ActionCallback;
import com.tallevan.sehatkahani.callbacks.ValueCallback;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import app.util.StringUtils;

import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.TimeUnit;

public class PhoneAuthManager extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {

    private String phoneNumber;
    private ActionCallback codeSentCallback;
    private ActionCallback verifiedCallback;
    private ValueCallback<String> errorCallback;

    private FirebaseAuth auth;
    /**
     * Set by onCodeSent or restored from preferences; verifyCode needs it to build the credential.
     */
    private String verificationId;
    /**
     * Kept only in memory, so a restored manager sends its first code without one.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;

    public PhoneAuthManager(String phoneNumber, ActionCallback codeSentCallback, ActionCallback verifiedCallback, ValueCallback<String> errorCallback) {
        this.phoneNumber = phoneNumber;
        this.codeSentCallback = codeSentCallback;
        this.verifiedCallback = verifiedCallback;
        this.errorCallback = errorCallback;
        auth = FirebaseAuth.getInstance();
    }

    // Turns a local number with a leading 0 into the +92 international form
    private String toInternationalNumber() {
        // For example "0123" becomes "+92123"; a number already starting with "+" is returned
        // unchanged, and an empty number throws StringIndexOutOfBoundsException.
        if (phoneNumber.charAt(0) == '0') {
            return "+92"+phoneNumber.substring(1);
        } else {
            return phoneNumber;
        }
    }

    public static PhoneAuthManager restoreFromPrefs() {
        // Keys are the class name plus a suffix, matching those written in onCodeSent.
        String phone = AppPreferences.getPreferences().getString(PhoneAuthManager.class.getName() + "phone", null);
        String id = AppPreferences.getPreferences().getString(PhoneAuthManager.class.getName() + "mVerificationId", null);
        // A blank or missing phone yields null; a present phone with no saved id still yields a
        // manager whose verificationId is null.
        if (!StringUtils.isBlank(phone)) {
            return new PhoneAuthManager(phone, id);
        }

        return null;
    }

    private PhoneAuthManager(String phone, String verificationId) {
        this.phoneNumber = phone;
        this.verificationId = verificationId;
        auth = FirebaseAuth.getInstance();
    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        super.onCodeSent(verificationId, forceResendingToken);
        this.verificationId = verificationId;
        resendToken = forceResendingToken;
        // Persisting here lets isAuthenticating and restoreFromPrefs resume the flow if the app
        // restarts while the user waits for the SMS.
        AppPreferences.getPreferences().edit().putBoolean("wasIAuthenticating", true).putString(PhoneAuthManager.class.getName()+"phone", phoneNumber).putString(PhoneAuthManager.class.getName()+"mVerificationId", this.verificationId).apply();
        codeSentCallback.run();
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
        // A credential without an SMS code is ignored; otherwise its code is verified exactly as
        // if the user had typed it.
        String code = phoneAuthCredential.getSmsCode();
        if (code != null) {
            verifyCode(code);
        }
    }

    @Override
    public void onVerificationFailed(FirebaseException e) {
        // The raw Firebase message is passed on, unlike sign-in failures, which are mapped to
        // fixed strings.
        e.printStackTrace();
        errorCallback.accept(e.getMessage());
    }

    public void sendCode(FragmentActivity activity) {
        PhoneAuthOptions.Builder builder = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance());
        builder.setActivity(activity);
        builder.setPhoneNumber(toInternationalNumber());
        // Firebase keeps trying to auto-retrieve the SMS for up to 60 seconds.
        builder.setTimeout(60L, TimeUnit.SECONDS);
        builder.setCallbacks(this);
        // The saved resend token, null before the first onCodeSent, lets Firebase treat a repeat
        // send as a resend.
        builder.setForceResendingToken(resendToken);
        PhoneAuthProvider.verifyPhoneNumber(builder.build());
    }

    public static boolean isAuthenticating() {
        // Initialises preferences before reading, so this static check works without an instance.
        AppPreferences.initPreferences();
        return AppPreferences.getPreferences().getBoolean("wasIAuthenticating", false);
    }

    public PhoneAuthManager setCodeSentCallback(ActionCallback codeSentCallback) {
        this.codeSentCallback = codeSentCallback;
        return this;
    }

    public PhoneAuthManager setVerifiedCallback(ActionCallback verifiedCallback) {
        this.verifiedCallback = verifiedCallback;
        return this;
    }

    public PhoneAuthManager setErrorCallback(ValueCallback<String> errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    /**
     * Same request as sendCode but without the resend token; returns this for chaining.
     */
    public PhoneAuthManager resendCode(FragmentActivity activity) {
        PhoneAuthOptions.Builder builder = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance());
        builder.setActivity(activity);
        builder.setPhoneNumber(toInternationalNumber());
        builder.setTimeout(60L, TimeUnit.SECONDS);
        builder.setCallbacks(this);
        PhoneAuthProvider.verifyPhoneNumber(builder.build());
        return this;
    }

    public void verifyCode(String code) {
        // verificationId must already be set, either from onCodeSent or from preferences on a
        // restored manager.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> {
                    if (task.isSuccessful()) {
                        // The flag is cleared only on success, so after a failed attempt
                        // isAuthenticating still reports true.
                        AppPreferences.getPreferences().edit().putBoolean("wasIAuthenticating", false).apply();
                        verifiedCallback.run();
                    } else {
                        // Failures map to fixed strings: INVALID for invalid credentials such as a
                        // wrong code, DUPLICATE for a user collision, otherwise a generic message.
                        String err = "Something is wrong, we will fix it soon...";
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            err = "INVALID";
                        } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                            err = "DUPLICATE";
                        }
                        task.getException().printStackTrace();
                        errorCallback.accept(err);
                    }
                });
    }


}
