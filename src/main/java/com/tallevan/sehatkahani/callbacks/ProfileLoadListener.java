/*
 * ProfileLoader calls one of these to report whether loading the user's profile succeeded or
 * failed.
 */
package com.tallevan.sehatkahani.callbacks;

public interface ProfileLoadListener {
    void onProfileLoaded();
    void onProfileError();
}
