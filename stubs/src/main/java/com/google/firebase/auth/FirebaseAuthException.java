// Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth), which is not
// served: the base of the auth failures below.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
    }
}
