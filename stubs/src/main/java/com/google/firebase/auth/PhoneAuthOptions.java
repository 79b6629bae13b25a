// Stand-in for com.google.firebase.auth.PhoneAuthOptions (firebase-auth), which is not served:
// the settings of one phone verification request, made with its Builder.
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {

    final FirebaseAuth auth;
    final Activity activity;
    final String phoneNumber;
    final long timeoutMillis;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    final PhoneAuthProvider.ForceResendingToken forceResendingToken;

    private PhoneAuthOptions(Builder builder) {
        auth = builder.auth;
        activity = builder.activity;
        phoneNumber = builder.phoneNumber;
        timeoutMillis = builder.timeoutMillis;
        callbacks = builder.callbacks;
        forceResendingToken = builder.forceResendingToken;
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder(auth);
    }

    public static final class Builder {

        private final FirebaseAuth auth;
        private Activity activity;
        private String phoneNumber;
        private long timeoutMillis;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
        private PhoneAuthProvider.ForceResendingToken forceResendingToken;

        private Builder(FirebaseAuth auth) {
            this.auth = auth;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /**
         * Only the millisecond value is kept, and this stub's verifyPhoneNumber never reads it or
         * the activity. In Firebase the timeout bounds how long SMS auto-retrieval waits, so here
         * it changes nothing.
         */
        public Builder setTimeout(Long timeout, TimeUnit unit) {
            this.timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder setForceResendingToken(PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            this.forceResendingToken = forceResendingToken;
            return this;
        }

        /**
         * Like the real builder, a request needs a phone number and callbacks.
         */
        public PhoneAuthOptions build() {
            if (phoneNumber == null || callbacks == null) {
                throw new NullPointerException("phone number and callbacks are required");
            }
            return new PhoneAuthOptions(this);
        }
    }
}
