// Part of the platform server stand-in (see PlatformServer).
package stubs.server;

/**
 * A handler result with its own message; plain results get the message "success".
 */
public final class Reply {
    public final String message;
    public final Object data;

    public Reply(String message, Object data) {
        this.message = message;
        this.data = data;
    }
}
