// Part of the platform server stand-in (see PlatformServer).
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * An endpoint of an outside service that the server stand-in also plays (such as a sign-in
 * provider's open API): it reads plain HTTP, not the SDK's encrypted form, and answers plain JSON
 * with its own HTTP status. Header names are given in lower case.
 */
@FunctionalInterface
public interface RawHandler {

    Answer handle(String method, Map<String, String> query, Map<String, String> headers,
                  Map<String, String> form, ServerState state);

    /** An HTTP status and a JSON body. */
    final class Answer {
        public final int status;
        public final JsonObject body;

        public Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }
}
