// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth), which is not served. Only
// the members the app uses: signing in with a phone credential, checked against the codes that
// PhoneAuthProvider has sent in this process. No network.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Succeeds when the credential carries the code sent for its verification id; a wrong code or
     * an unknown verification id fails with FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!(credential instanceof PhoneAuthCredential)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
        if (!PhoneAuthProvider.isKnownVerificationId(phoneCredential.getVerificationId())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid."));
        }
        if (!PhoneAuthProvider.isSentCode(phoneCredential.getVerificationId(), phoneCredential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        return Tasks.forResult(new AuthResult() {
        });
    }
}
