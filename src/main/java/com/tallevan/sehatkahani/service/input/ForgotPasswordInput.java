package com.tallevan.sehatkahani.service.input;

/**
 * Forgot-password payload, sent through reflection on its private fields.
 */
public class ForgotPasswordInput {
    private String email;
    private String clientId;

    public ForgotPasswordInput(String email, String clientId) {
        this.email = email;
        this.clientId = clientId;
    }
}
