// Part of the platform server stand-in (see PlatformServer).
package stubs.server;

/**
 * An error answer: the envelope gets this code and message and no data. The SDK logs the user out
 * on code 400, so 400 is kept for a missing or stale login token.
 */
public class ApiError extends RuntimeException {
    /** A request the server refuses (wrong input, wrong password, unknown account...). */
    public static final int REFUSED = 201;
    /** The login token does not belong to the user: the SDK logs out. */
    public static final int TOKEN_EXPIRED = 400;
    /** The request could not be read (bad signature, bad encryption). */
    public static final int BAD_REQUEST = 401;
    /** No endpoint under this path. */
    public static final int NOT_FOUND = 404;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ApiError refused(String message) {
        return new ApiError(REFUSED, message);
    }
}
