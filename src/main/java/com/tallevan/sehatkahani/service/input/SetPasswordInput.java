/*
 * Holder for a set-password request with a code, email, password and client id, all set only by
 * the constructor.
 */
package com.tallevan.sehatkahani.service.input;

public class SetPasswordInput {
    public SetPasswordInput(String code, String email, String password, String clientId) {
        this.code = code;
        this.email = email;
        this.password = password;
        this.clientId = clientId;
    }

    private String code;
    private String password;
    private String email;
    private String clientId;
}
