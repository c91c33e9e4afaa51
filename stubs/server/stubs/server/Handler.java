// Part of the platform server stand-in (see PlatformServer).
package stubs.server;

/**
 * One endpoint of the server stand-in. It gets the request as the SDK sent it, already decrypted
 * and checked, and the server's state. What it returns becomes the envelope's "data" (null leaves
 * "data" out; a {@link Reply} also sets the message). Throwing {@link ApiError} answers with that
 * code and message instead.
 */
@FunctionalInterface
public interface Handler {
    Object handle(ApiRequest request, ServerState state) throws ApiError;
}
