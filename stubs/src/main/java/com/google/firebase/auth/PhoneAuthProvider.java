// Stand-in for com.google.firebase.auth.PhoneAuthProvider (firebase-auth), which is not served.
// No SMS leaves this machine: verifyPhoneNumber makes a random six-digit code for a well-formed
// number (E.164: '+' and 8 to 15 digits), keeps it in memory under a new verification id and
// reports the id through onCodeSent on the main thread. getLastSentCode/getLastPhoneNumber let a
// test read what would have been texted. FirebaseAuth.signInWithCredential checks codes here.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id -> sent code */
    private static final Map<String, String> SENT_CODES = new HashMap<>();
    private static String lastSentCode;
    private static String lastPhoneNumber;

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (!options.phoneNumber.matches("\\+[0-9]{8,15}")) {
            final FirebaseException error = new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect.");
            mainHandler.post(() -> callbacks.onVerificationFailed(error));
            return;
        }
        final String code = String.format("%06d", RANDOM.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (PhoneAuthProvider.class) {
            SENT_CODES.put(verificationId, code);
            lastSentCode = code;
            lastPhoneNumber = options.phoneNumber;
        }
        mainHandler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The code of the latest verifyPhoneNumber call, or null when none was sent. */
    public static synchronized String getLastSentCode() {
        return lastSentCode;
    }

    /** The number the latest code went to, or null when none was sent. */
    public static synchronized String getLastPhoneNumber() {
        return lastPhoneNumber;
    }

    static synchronized boolean isKnownVerificationId(String verificationId) {
        return verificationId != null && SENT_CODES.containsKey(verificationId);
    }

    static synchronized boolean isSentCode(String verificationId, String smsCode) {
        return smsCode != null && smsCode.equals(SENT_CODES.get(verificationId));
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
