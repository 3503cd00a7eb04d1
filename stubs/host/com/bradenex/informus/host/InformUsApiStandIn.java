// Stand-in for the InformUs Health API server, written for this project, serving only what
// IMyBSWHealthApiRetrofit calls: POST /login, GET api/Staff/GetAttestation,
// GET api/Feedback/GetAgreement, POST api/Feedback/UpdateAgreement and POST api/user/addAction.
// Answers are computed from the request and this instance's own state (users from a JSON file,
// issued tokens, accepted agreements, recorded actions). Loopback only.
package com.bradenex.informus.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class InformUsApiStandIn {

    public static final String DEFAULT_USERS_FILE = "stubs/users.json";
    public static final int DEFAULT_PORT = 8089;

    public static final String LOGIN = "/login";
    public static final String GET_ATTESTATION = "/api/Staff/GetAttestation";
    public static final String GET_AGREEMENT = "/api/Feedback/GetAgreement";
    public static final String UPDATE_AGREEMENT = "/api/Feedback/UpdateAgreement";
    public static final String ADD_ACTION = "/api/user/addAction";

    /** Seconds a token is said to live; tokens are not actually expired. */
    public static final int TOKEN_LIFETIME_SECONDS = 86399;

    /** The date pattern the app gives Gson. */
    public static final String DATE_PATTERN = "EEE, d MMM yyyy HH:mm:ss z";

    public static final String AGREEMENT_ID = "TERMS-2018-01";

    /** Two sentences joined by a literal backslash-n, which the app turns into a line break. */
    public static final String ATTESTATION_TEXT =
            "I attest that I will use InformUs only for patient care and quality review.\\n"
            + "I will keep the information shown here confidential.";

    /** One user of the users file; acceptedAgreement changes when the user accepts the terms. */
    public static final class User {
        public final String username;
        public final String password;
        public final String role;
        public final String idleTimeOut;
        volatile boolean acceptedAgreement;

        User(String username, String password, String role, boolean acceptedAgreement, String idleTimeOut) {
            this.username = username;
            this.password = password;
            this.role = role;
            this.acceptedAgreement = acceptedAgreement;
            this.idleTimeOut = idleTimeOut;
        }

        public boolean acceptedAgreement() {
            return acceptedAgreement;
        }
    }

    /** An action recorded by POST api/user/addAction. */
    public static final class Action {
        /** The user the bearer token was issued to. */
        public final String user;
        public final String loginId;
        public final String userActionId;
        public final String actionDate;
        public final String actionCode;
        public final String actionParameters;
        public final String hostName;
        public final int durationInSec;

        Action(String user, JsonObject body) {
            this.user = user;
            this.loginId = text(body, "LOGIN_ID");
            this.userActionId = text(body, "USER_ACTION_ID");
            this.actionDate = text(body, "ACTION_DT");
            this.actionCode = text(body, "ACTION_CD");
            this.actionParameters = text(body, "ACTION_PARAMETERS");
            this.hostName = text(body, "HOST_NAME");
            JsonElement duration = body.get("DURATION_IN_SEC");
            this.durationInSec = duration != null && duration.isJsonPrimitive() ? duration.getAsInt() : 0;
        }

        @Override
        public String toString() {
            return user + ":" + actionCode;
        }
    }

    /** One request as received, kept for tests. Header names are lower case. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private final Map<String, User> users = new LinkedHashMap<>();      // lower-case name -> user
    private final Map<String, User> tokens = new HashMap<>();           // access token -> user
    private final List<Action> actions = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** A server on [port] (0 = any free port) with the users of stubs/users.json. */
    public InformUsApiStandIn(int port) throws IOException {
        this(port, Paths.get(DEFAULT_USERS_FILE));
    }

    public InformUsApiStandIn(int port, Path usersFile) throws IOException {
        this.requestedPort = port;
        try (Reader reader = Files.newBufferedReader(usersFile, StandardCharsets.UTF_8)) {
            JsonElement root = gson.fromJson(reader, JsonElement.class);
            Iterable<JsonElement> list = root.isJsonArray()
                    ? root.getAsJsonArray() : root.getAsJsonObject().getAsJsonArray("users");
            for (JsonElement element : list) {
                JsonObject o = element.getAsJsonObject();
                User user = new User(text(o, "username"), text(o, "password"), text(o, "role"),
                        o.has("acceptedAgreement") && o.get("acceptedAgreement").getAsBoolean(),
                        text(o, "idleTimeOut"));
                users.put(user.username.toLowerCase(Locale.US), user);
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new IOException("Bad users file " + usersFile + ": " + e.getMessage(), e);
        }
    }

    public synchronized InformUsApiStandIn start() throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "informus-api-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("Not started");
        }
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The user named [username] (any case), or null. */
    public synchronized User user(String username) {
        return username == null ? null : users.get(username.toLowerCase(Locale.US));
    }

    public synchronized List<Action> actions() {
        return new ArrayList<>(actions);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** How many requests came for [path], e.g. "/login" or "/api/user/addAction" (any case). */
    public synchronized int requestCount(String path) {
        int count = 0;
        for (Request request : requests) {
            if (request.path.equalsIgnoreCase(path)) {
                count++;
            }
        }
        return count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                if (!header.getValue().isEmpty()) {
                    headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
                }
            }
            Request request = new Request(method, path, query, headers, body);
            synchronized (this) {
                requests.add(request);
            }
            route(exchange, request);
        } catch (RuntimeException e) {
            send(exchange, 500, error("server_error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, Request request) throws IOException {
        String path = request.path;
        if (path.equalsIgnoreCase(LOGIN)) {
            if (expect(exchange, request, "POST")) login(exchange, request);
        } else if (path.equalsIgnoreCase(GET_ATTESTATION)) {
            if (expect(exchange, request, "GET")) getAttestation(exchange, request);
        } else if (path.equalsIgnoreCase(GET_AGREEMENT)) {
            if (expect(exchange, request, "GET")) getAgreement(exchange, request);
        } else if (path.equalsIgnoreCase(UPDATE_AGREEMENT)) {
            if (expect(exchange, request, "POST")) updateAgreement(exchange, request);
        } else if (path.equalsIgnoreCase(ADD_ACTION)) {
            if (expect(exchange, request, "POST")) addAction(exchange, request);
        } else {
            send(exchange, 404, message("No HTTP resource was found that matches the request URI."));
        }
    }

    private boolean expect(HttpExchange exchange, Request request, String method) throws IOException {
        if (request.method.equalsIgnoreCase(method)) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", method);
        send(exchange, 405, message("The requested resource does not support http method '" + request.method + "'."));
        return false;
    }

    private void login(HttpExchange exchange, Request request) throws IOException {
        Map<String, String> form = decodeForm(request.body);
        User user = user(form.get("username"));
        if (!"password".equals(form.get("grant_type")) || user == null || !user.password.equals(form.get("password"))) {
            send(exchange, 400, error("invalid_grant", "The user name or password is incorrect."));
            return;
        }
        String accessToken = newToken();
        synchronized (this) {
            tokens.put(accessToken, user);
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        // The refresh token is random but is never stored, and only grant_type password is
        // accepted, so any attempt to redeem it gets 400 invalid_grant here.
        answer.addProperty("refresh_token", newToken());
        answer.addProperty("Role", user.role);
        answer.addProperty("UserName", user.username);
        answer.addProperty("AcceptedAgreement", user.acceptedAgreement);
        answer.addProperty("IdleTimeOut", user.idleTimeOut);
        answer.addProperty(".issued", format.format(new Date(now)));
        answer.addProperty(".expires", format.format(new Date(now + TOKEN_LIFETIME_SECONDS * 1000L)));
        send(exchange, 200, answer);
    }

    private void getAttestation(HttpExchange exchange, Request request) throws IOException {
        String userId = decodeForm(request.query).get("userId");
        if (userId == null || userId.trim().isEmpty()) {
            send(exchange, 400, message("userId is required."));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("attestatioN_ID", "ATTEST-2018-01");
        answer.addProperty("attestatioN_DESC", ATTESTATION_TEXT);
        answer.addProperty("effectivE_DT", "2018-01-01T00:00:00");
        answer.addProperty("terM_DT", "2099-12-31T00:00:00");
        send(exchange, 200, answer);
    }

    private void getAgreement(HttpExchange exchange, Request request) throws IOException {
        String userId = decodeForm(request.query).get("userId");
        if (userId == null || userId.trim().isEmpty()) {
            send(exchange, 400, message("userId is required."));
            return;
        }
        User user = user(userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("agreementId", AGREEMENT_ID);
        answer.addProperty("agreement", "<html><body><h2>InformUs Terms of Use</h2>"
                + "<p>These terms govern your use of InformUs. Patient information shown in the app is "
                + "confidential and may be used only for care and quality review.</p>"
                + "<p>Section #2 of the privacy notice applies to 100% of the data shown.</p>"
                + "<p>By tapping I Agree you accept these terms.</p></body></html>");
        answer.addProperty("accepted", user != null && user.acceptedAgreement);
        send(exchange, 200, answer);
    }

    private void updateAgreement(HttpExchange exchange, Request request) throws IOException {
        User user = bearer(request);
        String userId = decodeForm(request.body).get("userId");
        if (user == null || userId == null || !user.username.equalsIgnoreCase(userId)) {
            send(exchange, 401, message("Authorization has been denied for this request."));
            return;
        }
        // Acceptance is kept only in this instance's memory and the users file is never rewritten,
        // so a new instance starts again from the file's acceptedAgreement values.
        user.acceptedAgreement = true;
        send(exchange, 200, gson.toJsonTree("Agreement Updated"));
    }

    private void addAction(HttpExchange exchange, Request request) throws IOException {
        User user = bearer(request);
        if (user == null) {
            send(exchange, 401, message("Authorization has been denied for this request."));
            return;
        }
        JsonObject body;
        try {
            body = gson.fromJson(request.body, JsonElement.class).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            send(exchange, 400, message("The request body is not a JSON object."));
            return;
        }
        synchronized (this) {
            actions.add(new Action(user.username, body));
        }
        send(exchange, 200, gson.toJsonTree("Action Saved"));
    }

    /** The user of the "Authorization: Bearer <token>" header, or null. */
    private synchronized User bearer(Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        // stop() does not clear the token map, so tokens issued before a stop and restart of the
        // same instance still authorise requests.
        return tokens.get(authorization.substring(7).trim());
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        return o;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> decodeForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(urlDecode(name), urlDecode(value));
        }
        return fields;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server on the port given (default 8089) until the process is stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path usersFile = Paths.get(args.length > 1 ? args[1] : DEFAULT_USERS_FILE);
        InformUsApiStandIn standIn = new InformUsApiStandIn(port, usersFile).start();
        System.out.println("InformUs API stand-in at " + standIn.baseUrl() + " with users from " + usersFile);
        Thread.currentThread().join();
    }
}
