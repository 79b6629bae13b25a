package com.tenpearls.android.entities;

/**
 * A failed call as the screens see it: the message to show and the HTTP status (or a negative
 * code for failures that never reached the server).
 */
public class ErrorResponse {
    private final String message;
    private final int status;

    public ErrorResponse(String message, int status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return status + ": " + message;
    }
}
