// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (firebase-auth),
// which is not served: a malformed phone number, a wrong SMS code or an unknown verification id.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
