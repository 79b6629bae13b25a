/*
 * Holder for a password change request with the new password, the current password and a client
 * id, all set only by the constructor, with no getters or JSON method of its own.
 */
package com.tallevan.sehatkahani.service.input;

public class ChangePasswordInput {
    public ChangePasswordInput(String newPassword, String currentPassword, String clientId) {
        this.newPassword = newPassword;
        this.currentPassword = currentPassword;
        this.clientId = clientId;
    }

    private String newPassword;
    private String currentPassword;
    private String clientId;
}
