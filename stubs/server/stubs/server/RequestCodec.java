// Part of the platform server stand-in (see PlatformServer).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a request the way the SDK's RequestBuilder writes it. The SDK sends three fields under
 * randomised names: gameId + a run of characters + one digit p, where the field's role letter
 * ("g" game id, "s" signature, "d" data) stands at index (length - 1 - p) of the run. "d" is the
 * AES-encrypted JSON of the parameters; "s" is the MD5 signature over all parameter values plus
 * "action" (the path), "key" (the game key) and "game" (the game id), taken in key order, ascending
 * when "rand" is even and descending when it is odd.
 */
public final class RequestCodec {

    private RequestCodec() {
    }

    public static ApiRequest decode(String path, String contentType, byte[] body, String gameId, String gameKey) {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, ApiRequest.UploadedFile> files = new LinkedHashMap<>();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            readMultipart(contentType, body, fields, files);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), fields);
        }

        String g = null, s = null, d = null;
        for (Map.Entry<String, String> e : fields.entrySet()) {
            char role = roleOf(e.getKey(), gameId);
            if (role == 'g') g = e.getValue();
            else if (role == 's') s = e.getValue();
            else if (role == 'd') d = e.getValue();
        }
        if (g == null || s == null || d == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "Request fields missing");
        }
        if (!g.equals(gameId)) {
            throw new ApiError(ApiError.BAD_REQUEST, "Unknown game: " + g);
        }
        String json = SdkCrypto.decryptRequest(d, gameId, gameKey);
        if (json == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "Request data cannot be decrypted");
        }
        Map<String, String> params = new HashMap<>();
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            params.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
        }
        if (!s.equals(signOf(params, path, gameId, gameKey))) {
            throw new ApiError(ApiError.BAD_REQUEST, "Signature check failed");
        }
        return new ApiRequest(path, params, files);
    }

    /** The role letter of a randomised field name, or 0 when the name is not one. */
    static char roleOf(String name, String gameId) {
        if (!name.startsWith(gameId) || name.length() < gameId.length() + 2) return 0;
        String rest = name.substring(gameId.length());
        char last = rest.charAt(rest.length() - 1);
        if (last < '0' || last > '9') return 0;
        int p = last - '0';
        String run = rest.substring(0, rest.length() - 1);
        if (p >= run.length()) return 0;
        return run.charAt(run.length() - 1 - p);
    }

    /**
     * The fields the SDK always puts in a request. One whose value was null (a missing manifest
     * entry) is signed as the text "null" and left out of the encrypted JSON.
     */
    static final String[] COMMON_FIELDS = {"rand", "aps", "device", "idfa", "isPhone", "imei",
            "phoneModel", "model", "androidVersion", "sdkVersion", "encrypt", "uid", "token", "time"};

    /** The signature the SDK computes for these decrypted parameters. */
    public static String signOf(Map<String, String> params, String action, String gameId, String gameKey) {
        boolean ascending = Integer.parseInt(params.getOrDefault("rand", "0")) % 2 == 0;
        Comparator<String> order = ascending ? Comparator.naturalOrder() : Comparator.reverseOrder();
        TreeMap<String, String> all = new TreeMap<>(order);
        for (String field : COMMON_FIELDS) all.put(field, "null");
        all.putAll(params);
        all.put("action", action);
        all.put("key", gameKey);
        all.put("game", gameId);
        return SdkCrypto.sign(new ArrayList<>(all.values()));
    }

    private static void readForm(String body, Map<String, String> out) {
        if (body.isEmpty()) return;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void readMultipart(String contentType, byte[] body, Map<String, String> fields,
                                      Map<String, ApiRequest.UploadedFile> files) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new ApiError(ApiError.BAD_REQUEST, "Multipart boundary missing");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
            marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delimiter.length + 2; // past the boundary's CRLF
            int end = marks.get(m + 1) - 2;                  // before the CRLF ahead of the next one
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) continue;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, Math.max(0, end - headerEnd - 4));
            if (name == null) continue;
            if (fileName != null) {
                files.put(name, new ApiRequest.UploadedFile(name, fileName, content.toByteArray()));
            } else {
                fields.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
