// Stand-in for the SDK's platform server, which cannot be reached from here. It reads each request
// exactly as the SDK's RequestBuilder writes it (RequestCodec), keeps its state in memory
// (ServerState), takes catalogue content from stubs/server/data.json, and answers in the SDK's
// envelope {"code":200,"message":"...","data":...}. Endpoints are Handlers registered by path;
// each feature adds its own class with a register(PlatformServer) method and one line in
// registerDefaults().
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class PlatformServer {

    /** Default catalogue file, relative to the project folder (where Maven runs the tests). */
    public static final String DATA_FILE = "stubs/server/data.json";

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, RawHandler> rawHandlers = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    public final ServerState state;
    private HttpServer http;

    /** A server for the game in the catalogue file (its "game": {"id", "key"}). */
    public PlatformServer(File dataFile) throws IOException {
        this(readCatalogue(dataFile));
    }

    public PlatformServer(JsonObject catalogue) {
        this(catalogue.getAsJsonObject("game").get("id").getAsString(),
                catalogue.getAsJsonObject("game").get("key").getAsString(), catalogue);
    }

    public PlatformServer(String gameId, String gameKey, JsonObject catalogue) {
        this.state = new ServerState(gameId, gameKey, catalogue);
        registerDefaults();
    }

    /** The endpoints of every feature. */
    private void registerDefaults() {
        for (Map.Entry<String, JsonElement> e : state.catalogueObject("pages").entrySet()) {
            page(e.getKey(), e.getValue().getAsString());
        }
        InitEndpoints.register(this);
        AccountEndpoints.register(this);
        PaymentEndpoints.register(this);
        RoleEndpoints.register(this);
        ServiceEndpoints.register(this);
        ChatEndpoints.register(this);
        ThirdPartyEndpoints.register(this);
        GiftEndpoints.register(this);
        ChargeEndpoints.register(this);
        ProfileEndpoints.register(this);
    }

    /** Adds (or replaces) the endpoint for a path such as "/login". */
    public PlatformServer register(String path, Handler handler) {
        handlers.put(path, handler);
        return this;
    }

    /** Adds an endpoint of an outside service that reads and answers plain HTTP (see RawHandler). */
    public PlatformServer raw(String path, RawHandler handler) {
        rawHandlers.put(path, handler);
        return this;
    }

    public boolean hasEndpoint(String path) {
        return handlers.containsKey(path);
    }

    /** Serves a plain page (GET), e.g. the web pages the SDK opens. */
    public PlatformServer page(String path, String html) {
        pages.put(path, html);
        return this;
    }

    /** Serves a file (GET), e.g. an uploaded image; its type follows the path's extension. */
    public PlatformServer file(String path, byte[] content) {
        files.put(path, content);
        return this;
    }

    public static JsonObject readCatalogue(File dataFile) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free port. */
    public PlatformServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the SDK is given (ends in "/", as Retrofit needs). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The manifest meta-data "BaseUrl" value that points the SDK at this server. */
    public String baseUrlCrypt() {
        return SdkCrypto.baseUrlCrypt(baseUrl(), state.gameId, state.gameKey);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (Boolean.getBoolean("stubs.server.log")) System.out.println("[server] " + exchange.getRequestMethod() + " " + path);
        try {
            RawHandler raw = rawHandlers.get(path);
            if (raw != null) {
                serveRaw(exchange, raw);
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && files.containsKey(path)) {
                sendBytes(exchange, java.net.URLConnection.guessContentTypeFromName(path), files.get(path));
                return;
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                String html = pages.get(path);
                if (html == null) {
                    send(exchange, 404, "text/plain", "Not found: " + path);
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", html);
                }
                return;
            }
            JsonObject envelope = answer(path, exchange.getRequestHeaders().getFirst("Content-Type"),
                    readAll(exchange.getRequestBody()));
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "Server stand-in error: " + e);
        } finally {
            exchange.close();
        }
    }

    /** The envelope for one request. */
    JsonObject answer(String path, String contentType, byte[] body) {
        JsonObject envelope = new JsonObject();
        try {
            Handler handler = handlers.get(path);
            if (handler == null) throw new ApiError(ApiError.NOT_FOUND, "No such endpoint: " + path);
            ApiRequest request = RequestCodec.decode(path, contentType, body, state.gameId, state.gameKey);
            Object result = handler.handle(request, state);
            String message = "success";
            if (result instanceof Reply) {
                message = ((Reply) result).message;
                result = ((Reply) result).data;
            }
            envelope.addProperty("code", 200);
            envelope.addProperty("message", message);
            if (result != null) {
                JsonElement data = result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result);
                envelope.add("data", data);
            }
        } catch (ApiError e) {
            envelope = new JsonObject();
            envelope.addProperty("code", e.code);
            envelope.addProperty("message", e.getMessage());
        }
        return envelope;
    }

    private void serveRaw(HttpExchange exchange, RawHandler raw) throws IOException {
        Map<String, String> headers = new java.util.HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(java.util.Locale.ROOT), v.get(0)));
        RawHandler.Answer answer = raw.handle(exchange.getRequestMethod(),
                formFields(exchange.getRequestURI().getRawQuery()), headers,
                formFields(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)), state);
        send(exchange, answer.status, "application/json; charset=utf-8", gson.toJson(answer.body));
    }

    /** The fields of a query string or a form-encoded body. */
    private static Map<String, String> formFields(String text) {
        Map<String, String> fields = new java.util.LinkedHashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Starts the server: {@code PlatformServer [port [data.json]]} (port 8080 by default). It
     * prints the base URL and the BaseUrl meta-data value for the catalogue's game.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.setProperty("stubs.server.log", "true");
        File data = new File(args.length > 1 ? args[1] : DATA_FILE);
        PlatformServer server = new PlatformServer(data).start(port);
        System.out.println("[server stand-in] listening on " + server.baseUrl());
        System.out.println("[server stand-in] game " + server.state.gameId + ", meta-data BaseUrl = "
                + server.baseUrlCrypt());
        Thread.currentThread().join();
    }
}
