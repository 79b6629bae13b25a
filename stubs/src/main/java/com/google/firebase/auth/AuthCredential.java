// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth), which is not served: the
// base type of the credentials FirebaseAuth signs in with.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
