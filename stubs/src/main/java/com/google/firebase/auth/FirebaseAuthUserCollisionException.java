// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (firebase-auth), which
// is not served: a credential already in use by another account. Phone sign-in here never raises
// it; the app only tests for the type.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
