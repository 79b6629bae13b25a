// Stands in for the OpenTok Android SDK (com.opentok.android), which isn't served.
package com.opentok.android;

/**
 * An error reported to a session, publisher or subscriber listener.
 */
public class OpentokError {

    public enum Domain {
        SessionErrorDomain,
        PublisherErrorDomain,
        SubscriberErrorDomain
    }

    public enum ErrorCode {
        AuthorizationFailure,
        InvalidSessionId,
        ConnectionDropped,
        SessionStateFailed,
        SessionDisconnected
    }

    private final Domain errorDomain;
    private final ErrorCode errorCode;
    private final String message;
    private final Exception exception;

    OpentokError(Domain errorDomain, ErrorCode errorCode, String message) {
        this.errorDomain = errorDomain;
        this.errorCode = errorCode;
        this.message = message;
        this.exception = null;
    }

    public Domain getErrorDomain() {
        return errorDomain;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }
}
