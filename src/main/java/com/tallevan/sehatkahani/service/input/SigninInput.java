package com.tallevan.sehatkahani.service.input;

/**
 * Sign-in payload, sent through reflection on its private fields. An email sign-in carries email
 * and password; a social sign-in carries only the provider-made username.
 */
public class SigninInput {
    private String email;
    private String username;
    private String password;
    private String clientId;

    public SigninInput(String username, String clientId) {
        this.username = username;
        this.clientId = clientId;
    }

    public SigninInput(String email, String password, String clientId) {
        this.email = email;
        this.password = password;
        this.clientId = clientId;
    }
}
