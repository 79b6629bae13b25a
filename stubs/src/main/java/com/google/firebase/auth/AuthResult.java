// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth), which is not served: the
// result type of a sign-in; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
