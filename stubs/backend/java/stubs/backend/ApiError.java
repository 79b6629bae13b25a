// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

/** An error reply: HTTP status, meta.message and (optionally) meta.type. */
final class ApiError extends RuntimeException {
    static final String NOT_AUTHORIZED = "NotAuthorizedException";

    final int status;
    final String type;

    ApiError(int status, String message, String type) {
        super(message);
        this.status = status;
        this.type = type;
    }

    static ApiError badRequest(String message) {
        return new ApiError(400, message, "BadRequestException");
    }

    static ApiError notAuthorized() {
        return new ApiError(401, "Not authorized", NOT_AUTHORIZED);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, message, "NotFoundException");
    }

    static ApiError conflict(String message) {
        return new ApiError(409, message, "ConflictException");
    }
}
