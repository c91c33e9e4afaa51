// Part of the platform server stand-in (see PlatformServer).
package stubs.server;

import java.util.Collections;
import java.util.Map;

/**
 * A request as the SDK sent it, decrypted and checked: the action path and every parameter that
 * was signed (the caller's and the common ones: uid, token, device, idfa, aps, model...), plus the
 * files of a multipart upload.
 */
public final class ApiRequest {

    /** One uploaded file part. */
    public static final class UploadedFile {
        public final String fieldName;
        public final String fileName;
        public final byte[] content;

        public UploadedFile(String fieldName, String fileName, byte[] content) {
            this.fieldName = fieldName;
            this.fileName = fileName;
            this.content = content;
        }
    }

    public final String path;
    public final Map<String, String> params;
    public final Map<String, UploadedFile> files;

    public ApiRequest(String path, Map<String, String> params, Map<String, UploadedFile> files) {
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
        this.files = Collections.unmodifiableMap(files);
    }

    /** The parameter, or null when the SDK did not send it. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or "" when absent. */
    public String opt(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The page a list request asks for ("page", from 1; page 1 when it names none). */
    public int page() {
        return Math.max(1, Integer.parseInt(opt("page").isEmpty() ? "1" : opt("page")));
    }

    /** The non-empty parameter; a missing or empty one is refused. */
    public String require(String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) throw ApiError.refused("Missing parameter: " + name);
        return v;
    }

    /** The device id the SDK reports ("idfa", the one its user tokens are bound to). */
    public String deviceId() {
        return opt("idfa");
    }
}
