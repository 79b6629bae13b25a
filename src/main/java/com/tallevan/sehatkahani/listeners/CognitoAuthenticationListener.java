package com.tallevan.sehatkahani.listeners;

/**
 * Listener kept by the authentication alarm manager for re-authentication events.
 */
public interface CognitoAuthenticationListener {
}
