/*
 * Serves all requests on one HTTPS context: handle calls dispatch, turns an ApiException into a
 * JSON error whose JSON is repeated in the X-Body header, and turns any RuntimeException into an
 * empty 500, then send writes the reply. Dispatch answers the ping and /content/ links without a
 * signature. For /v1_2/ paths it decodes the path segments and merges query and form parameters,
 * where a later duplicate name wins. It then holds the lock on the shared CloudData while
 * authenticate runs before route, so each routed handler sees a checked signature and the
 * session's user. The handlers keep their state in CloudData and in contentLinks, which gains an
 * entry for each HEAD on a download or preview link.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import apiserver.CloudData.Folder;
import apiserver.CloudData.Member;
import apiserver.CloudData.Notification;
import apiserver.CloudData.Session;
import apiserver.CloudData.StoredFile;
import apiserver.CloudData.User;

/**
 * Stand-in for the app's cloud API server (api.<domain>/v1_2/ and upload.<domain>/v1_2/, and the
 * /dev/ping.jsp that the app pings), written from the app's request builders
 * (com.lanvilor.sdk.apis): accounts, sessions, folders, files, uploads, trash, members, shares,
 * notifications, search and settings, kept in memory (CloudData). Requests must carry a valid
 * OAuth 1.0 signature made with the app's consumer key; errors are JSON {code, message, cause}
 * (also in the X-Body header), as the app's RestStatusCodeException reads them.
 * LocalCloud starts it on this machine.
 */
public final class CloudApiServer {

    /** The app's consumer key and secret (its client id and secret: zero bytes in hex). */
    static final String CONSUMER_KEY = "00000000000000000000000000000000";
    static final String CONSUMER_SECRET = "0000000000000000000000000000000000000000";

    /** Seconds a request timestamp may be off the server clock. */
    private static final long TIMESTAMP_WINDOW = 300;

    private static final Gson gson = new Gson();

    private final HttpsServer server;
    private final CloudData data = new CloudData();
    /** Content links handed out by a HEAD on files/{id}/download or /preview: token -> file id. */
    private final Map<String, String> contentLinks = new LinkedHashMap<>();

    public CloudApiServer(InetSocketAddress address, SSLContext ssl) throws IOException {
        server = HttpsServer.create(address, 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-api");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public CloudData getData() {
        return data;
    }

    public InetSocketAddress getAddress() {
        return server.getAddress();
    }

    public void stop() {
        server.stop(0);
    }

    /** An API error: HTTP status, "status.additional" code and message. */
    static final class ApiException extends Exception {
        final int status;
        final String code;

        ApiException(String code, String message) {
            super(message);
            this.code = code;
            this.status = Integer.parseInt(code.substring(0, 3));
        }
    }

    /** What a handler answers. */
    static final class Reply {
        int status = 200;
        String contentType;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(JsonElement json) {
            Reply reply = new Reply();
            reply.contentType = "application/json; charset=utf-8";
            reply.body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        static Reply empty(int status) {
            Reply reply = new Reply();
            reply.status = status;
            return reply;
        }

        static Reply bytes(String contentType, byte[] body) {
            Reply reply = new Reply();
            reply.contentType = contentType;
            reply.body = body;
            return reply;
        }
    }

    /** One request, its parameters and its signed-in user. */
    static final class Call {
        String method;
        List<String> path;
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body;
        HttpExchange exchange;
        User user;

        String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String required(String name) throws ApiException {
            String value = param(name);
            if (value == null) {
                throw new ApiException("400.400", "Parameter '" + name + "' is required");
            }
            return value;
        }

        String seg(int index) {
            return index < path.size() ? path.get(index) : null;
        }

        boolean is(String method, String... pattern) {
            if (!this.method.equals(method) || path.size() != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(path.get(i))) {
                    return false;
                }
            }
            return true;
        }

        int limit() {
            String value = param("limit");
            return value == null ? 100 : Math.max(1, Math.min(100, Integer.parseInt(value)));
        }

        int offset() {
            String value = param("offset");
            return value == null ? 0 : Math.max(0, Integer.parseInt(value));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            error.addProperty("cause", e.code);
            reply = Reply.json(error);
            reply.status = e.status;
            reply.headers.put("X-Body", gson.toJson(error).replace('\n', ' '));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.empty(500);
        }
        if (Boolean.getBoolean("cloud.stub.log")) {
            System.err.println("cloud API: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        }
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        // The app takes responses without this header for a non-API server's.
        exchange.getResponseHeaders().set("X-4s", "1");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean noBody = reply.body == null || reply.body.length == 0 || exchange.getRequestMethod().equals("HEAD")
                || reply.status == 204;
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException, ApiException {
        String rawPath = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        if (rawPath.equals("/dev/ping.jsp")) {
            // The HEAD's Date header (the server sets it) gives the app the server clock.
            return Reply.bytes("text/plain", "PONG".getBytes(StandardCharsets.UTF_8));
        }
        if (rawPath.startsWith("/content/")) {
            // A content link answers unsigned HEAD and (ranged) GET, as the app's segment downloads send them.
            synchronized (data) {
                StoredFile file = data.files.get(contentLinks.get(rawPath.substring("/content/".length())));
                if (file == null || !"normal".equals(file.status)) {
                    throw new ApiException("404.404", "File not found");
                }
                Call call = new Call();
                call.exchange = exchange;
                Reply reply = content(call, file);
                if (method.equals("HEAD")) {
                    reply.headers.put("Content-Length", String.valueOf(reply.body.length));
                }
                return reply;
            }
        }
        if (!rawPath.startsWith("/v1_2/")) {
            throw new ApiException("404.404", "Not found: " + rawPath);
        }
        Call call = new Call();
        call.exchange = exchange;
        call.method = method;
        call.path = new ArrayList<>();
        for (String segment : rawPath.substring("/v1_2/".length()).split("/")) {
            if (!segment.isEmpty()) {
                call.path.add(OAuthVerifier.decode(segment.replace("+", "%2B")));
            }
        }
        call.body = exchange.getRequestBody().readAllBytes();
        List<String[]> parameters = new ArrayList<>(OAuthVerifier.decodeForm(exchange.getRequestURI().getRawQuery()));
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded") && call.body.length > 0) {
            parameters.addAll(OAuthVerifier.decodeForm(new String(call.body, StandardCharsets.UTF_8)));
        }
        for (String[] parameter : parameters) {
            call.params.put(parameter[0], parameter[1]);
        }
        synchronized (data) {
            authenticate(call, rawPath, parameters);
            return route(call);
        }
    }

    /** Checks the signature and timestamp; a session token makes its user the caller. */
    private void authenticate(Call call, String rawPath, List<String[]> parameters) throws ApiException {
        Map<String, String> oauth = OAuthVerifier.parseHeader(call.exchange.getRequestHeaders().getFirst("Authorization"));
        if (oauth == null || !CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))) {
            throw new ApiException("401.301", "The request is not signed by a known client");
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(oauth.get("oauth_timestamp"));
        } catch (NumberFormatException e) {
            throw new ApiException("400.319", "Bad timestamp");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > TIMESTAMP_WINDOW) {
            throw new ApiException("400.319", "Timestamp refused");
        }
        Session session = null;
        String token = oauth.get("oauth_token");
        if (token != null && !token.isEmpty()) {
            session = data.sessions.get(token);
            if (session == null) {
                throw new ApiException("401.300", "The session has expired");
            }
        }
        String host = call.exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase(Locale.US);
        if (host.endsWith(":443")) {
            host = host.substring(0, host.length() - 4);
        }
        String expected = OAuthVerifier.sign(call.method, "https://" + host + rawPath, parameters, oauth,
                CONSUMER_SECRET, session != null ? session.secret : null);
        if (!expected.equals(oauth.get("oauth_signature"))) {
            throw new ApiException("403.322", "Invalid signature");
        }
        if (session != null) {
            call.user = data.users.get(session.userId);
        }
    }

    private static User signedIn(Call call) throws ApiException {
        if (call.user == null) {
            throw new ApiException("401.300", "Sign in required");
        }
        return call.user;
    }

    private Reply route(Call call) throws ApiException {
        String first = call.seg(0);
        if (first == null) {
            throw new ApiException("404.404", "Not found");
        }
        switch (first) {
            case "oauth":
                if (call.is("GET", "oauth", "token") || call.is("POST", "oauth", "token")) {
                    return token(call);
                }
                break;
            case "users":
                return users(call);
            case "user":
                return user(call);
            case "referral":
                if (call.is("POST", "referral")) {
                    User user = signedIn(call);
                    String email = call.required("email");
                    if (user.referrals.contains(email.toLowerCase(Locale.US))) {
                        throw new ApiException("403.201", "This friend is invited already");
                    }
                    user.referrals.add(email.toLowerCase(Locale.US));
                    User friend = data.findUserByEmail(email);
                    if (friend != null) {
                        data.notify(friend, "affiliateFriendJoined", user.email, "Invitation", displayName(user) + " invites you");
                    }
                    return Reply.empty(204);
                }
                break;
            case "folders":
                return folders(call);
            case "files":
                return files(call);
            case "upload":
                return upload(call);
            case "shares":
                if (call.is("DELETE", "shares", "*")) {
                    User user = signedIn(call);
                    for (Folder folder : data.folders.values()) {
                        Member member = folder.members.get(call.seg(1));
                        if (member != null && (member.value.equalsIgnoreCase(user.email) || user.id.equals(folder.ownerId))) {
                            folder.members.remove(member.id);
                            return Reply.empty(204);
                        }
                    }
                    throw new ApiException("404.404", "Share not found");
                }
                break;
            case "settings":
                if (call.is("GET", "settings")) {
                    String version = call.param("query") == null ? "default" : call.param("query");
                    Map<String, String> properties = data.settings.containsKey(version)
                            ? data.settings.get(version) : data.settings.getOrDefault("default", new LinkedHashMap<>());
                    JsonObject entry = new JsonObject();
                    entry.addProperty("name", version);
                    entry.add("properties", gson.toJsonTree(properties));
                    JsonArray versions = new JsonArray();
                    versions.add(entry);
                    JsonObject result = new JsonObject();
                    result.add("versions", versions);
                    return Reply.json(result);
                }
                break;
            case "suggestions":
                if (call.is("GET", "suggestions")) {
                    User user = signedIn(call);
                    String query = call.required("query").toLowerCase(Locale.US);
                    List<String> names = new ArrayList<>();
                    for (StoredFile file : data.files.values()) {
                        if (user.id.equals(file.ownerId) && "normal".equals(file.status)
                                && file.name.toLowerCase(Locale.US).contains(query) && !names.contains(file.name)) {
                            names.add(file.name);
                        }
                    }
                    JsonArray suggestions = new JsonArray();
                    for (String name : page(names, call)) {
                        JsonObject suggestion = new JsonObject();
                        suggestion.addProperty("suggestion", name);
                        suggestions.add(suggestion);
                    }
                    JsonObject result = new JsonObject();
                    result.add("suggestions", suggestions);
                    return Reply.json(result);
                }
                break;
            default:
                break;
        }
        throw new ApiException("404.404", "Not found: " + call.method + " " + String.join("/", call.path));
    }

    // ---- sessions and accounts

    private Reply token(Call call) throws ApiException {
        User user;
        String service = call.param("sauth_service");
        if (service == null) {
            // A password is taken from a POST body alone, never from the URL.
            if (!call.method.equals("POST")) {
                throw new ApiException("400.400", "Credentials are taken by POST only");
            }
            String login = call.required("sauth_login");
            String password = call.param("sauth_password");
            user = data.findUserByEmail(login);
            if (user == null) {
                throw new ApiException("404.405", "There is no account for " + login);
            }
            if (password == null || !password.equals(user.password)) {
                throw new ApiException("401.201", "The password is incorrect");
            }
        } else if (service.equals("AccessToken")) {
            // A session token the app kept as its access token gives a fresh session.
            String accessToken = null;
            for (String[] pair : OAuthVerifier.decodeForm(call.required("sauth_token"))) {
                if (pair[0].equals("oauth_token")) {
                    accessToken = pair[1];
                }
            }
            Session previous = accessToken == null ? null : data.sessions.get(accessToken);
            if (previous == null) {
                throw new ApiException("401.302", "The access token is not valid");
            }
            user = data.users.get(previous.userId);
        } else {
            throw new ApiException("401.303", "Sign-in with " + service + " is not available on this server");
        }
        Session session = data.newSession(user);
        return Reply.bytes("application/x-www-form-urlencoded",
                ("oauth_token=" + session.token + "&oauth_token_secret=" + session.secret).getBytes(StandardCharsets.UTF_8));
    }

    private Reply users(Call call) throws ApiException {
        if (call.is("POST", "users")) {
            String email = call.required("email");
            String password = call.required("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiException("400.400", "The e-mail address is not valid");
            }
            if (data.findUserByEmail(email) != null) {
                throw new ApiException("403.201", "An account for " + email + " exists already");
            }
            User user = data.addUser(email.trim(), password,
                    java.util.Objects.toString(call.param("firstName"), ""), java.util.Objects.toString(call.param("lastName"), ""));
            return Reply.json(profile(user, true));
        }
        if (call.is("GET", "users", "*", "exist")) {
            if (data.findUserByEmail(call.seg(1)) == null) {
                throw new ApiException("404.405", "There is no account for " + call.seg(1));
            }
            return Reply.empty(204);
        }
        if (call.is("POST", "users", "*", "reset_password")) {
            User user = data.findUserByEmail(call.seg(1));
            if (user == null) {
                throw new ApiException("404.405", "There is no account for " + call.seg(1));
            }
            // The link that would be mailed carries this token.
            user.resetToken = CloudData.newSecret();
            return Reply.empty(204);
        }
        if (call.is("GET", "users", "*")) {
            signedIn(call);
            return Reply.json(profile(anyUser(call.seg(1)), false));
        }
        if (call.is("GET", "users", "*", "picture", "*")) {
            signedIn(call);
            return picture(anyUser(call.seg(1)));
        }
        throw new ApiException("404.404", "Not found");
    }

    private User anyUser(String idOrEmail) throws ApiException {
        User user = data.users.get(idOrEmail);
        if (user == null) {
            user = data.findUserByEmail(idOrEmail);
        }
        if (user == null) {
            throw new ApiException("404.405", "User not found");
        }
        return user;
    }

    private static Reply picture(User user) throws ApiException {
        if (user.picture == null) {
            throw new ApiException("404.404", "No picture");
        }
        return Reply.bytes(user.pictureType, user.picture);
    }

    private Reply user(Call call) throws ApiException {
        User user = signedIn(call);
        if (call.is("GET", "user")) {
            return Reply.json(profile(user, true));
        }
        if (call.is("PUT", "user")) {
            String email = call.param("email");
            if (email != null && !email.equalsIgnoreCase(user.email)) {
                if (data.findUserByEmail(email) != null) {
                    throw new ApiException("403.201", "An account for " + email + " exists already");
                }
                user.email = email;
                user.verified = false;
            }
            if (call.params.containsKey("firstName")) {
                user.firstName = call.param("firstName");
            }
            if (call.params.containsKey("lastName")) {
                user.lastName = call.param("lastName");
            }
            if (call.param("password") != null) {
                user.password = call.param("password");
            }
            if (call.param("allowSearch") != null) {
                user.allowSearch = call.param("allowSearch");
            }
            return Reply.json(profile(user, true));
        }
        if (call.is("POST", "user", "verify")) {
            // The stand-in has no mail: the confirmation link counts as followed at once.
            user.verified = true;
            return Reply.empty(204);
        }
        if (call.is("PUT", "user", "picture")) {
            if (call.body.length == 0) {
                throw new ApiException("400.400", "No picture data");
            }
            user.picture = call.body;
            user.pictureType = imageType(call.body);
            return Reply.json(profile(user, true));
        }
        if (call.is("DELETE", "user", "picture")) {
            user.picture = null;
            return Reply.json(profile(user, true));
        }
        if (call.is("GET", "user", "picture", "*")) {
            return picture(user);
        }
        if (call.is("GET", "user", "files")) {
            return Reply.json(fileList(search(user, call.param("query"), null, false), call));
        }
        if (call.is("PUT", "user", "pushSubscription", "*")) {
            boolean on = "on".equals(call.seg(2));
            user.pushDevices.put(call.required("deviceId"), on);
            JsonObject result = new JsonObject();
            result.addProperty("subscribed", on);
            return Reply.json(result);
        }
        if (call.is("GET", "user", "trash")) {
            List<JsonObject> trashedFolders = new ArrayList<>();
            for (Folder folder : data.folders.values()) {
                if (user.id.equals(folder.ownerId) && "trashed".equals(folder.status)) {
                    trashedFolders.add(folderJson(folder, user));
                }
            }
            List<JsonObject> trashedFiles = new ArrayList<>();
            for (StoredFile file : data.files.values()) {
                if (user.id.equals(file.ownerId) && "trashed".equals(file.status)) {
                    trashedFiles.add(fileJson(file));
                }
            }
            JsonObject result = new JsonObject();
            result.add("folders", array(page(trashedFolders, call)));
            result.add("files", array(page(trashedFiles, call)));
            return Reply.json(result);
        }
        if (call.is("GET", "user", "shares")) {
            List<JsonObject> shares = new ArrayList<>();
            for (Folder folder : data.folders.values()) {
                for (Member member : folder.members.values()) {
                    if (member.value.equalsIgnoreCase(user.email)) {
                        JsonObject share = new JsonObject();
                        share.addProperty("id", member.id);
                        share.addProperty("name", folder.name);
                        share.addProperty("type", "folder");
                        share.addProperty("contentId", folder.id);
                        share.addProperty("created", date(member.created));
                        share.addProperty("permissions", member.permissions);
                        shares.add(share);
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.add("shares", array(page(shares, call)));
            return Reply.json(result);
        }
        if (call.seg(1) != null && call.seg(1).equals("notifications")) {
            return notifications(call, user);
        }
        throw new ApiException("404.404", "Not found");
    }

    private Reply notifications(Call call, User user) throws ApiException {
        if (call.is("GET", "user", "notifications")) {
            List<JsonObject> list = new ArrayList<>();
            for (Notification notification : data.notifications.values()) {
                if (user.id.equals(notification.userId)
                        && (call.param("status") == null || call.param("status").equals(notification.status))
                        && (call.param("type") == null || call.param("type").equals(notification.type))) {
                    list.add(notificationJson(notification));
                }
            }
            JsonObject result = new JsonObject();
            result.add("notifications", array(page(list, call)));
            return Reply.json(result);
        }
        Notification notification = data.notifications.get(call.seg(2));
        if (notification == null || !user.id.equals(notification.userId)) {
            throw new ApiException("404.404", "Notification not found");
        }
        if (call.is("GET", "user", "notifications", "*")) {
            return Reply.json(notificationJson(notification));
        }
        if (call.is("PUT", "user", "notifications", "*")) {
            notification.status = call.required("status");
            return Reply.json(notificationJson(notification));
        }
        if (call.is("POST", "user", "notifications", "*")) {
            notification.status = "read";
            return Reply.json(notificationJson(notification));
        }
        if (call.is("GET", "user", "notifications", "*", "files")) {
            List<JsonObject> list = new ArrayList<>();
            for (String id : notification.fileIds) {
                if (data.files.containsKey(id)) {
                    list.add(fileJson(data.files.get(id)));
                }
            }
            // a shared folder's notification names the files in the folder
            for (StoredFile file : data.files.values()) {
                if (notification.folderIds.contains(file.parentId) && "normal".equals(file.status)) {
                    list.add(fileJson(file));
                }
            }
            JsonObject result = new JsonObject();
            result.add("files", array(list));
            return Reply.json(result);
        }
        if (call.is("GET", "user", "notifications", "*", "folders")) {
            List<JsonObject> list = new ArrayList<>();
            for (String id : notification.folderIds) {
                if (data.folders.containsKey(id)) {
                    list.add(folderJson(data.folders.get(id), user));
                }
            }
            JsonObject result = new JsonObject();
            result.add("folders", array(list));
            return Reply.json(result);
        }
        throw new ApiException("404.404", "Not found");
    }

    // ---- folders

    /** The folder, if the user owns it or is a member of it or of a parent. */
    private Folder folder(String id, User user, boolean write) throws ApiException {
        Folder folder = data.folders.get(id);
        if (folder == null) {
            throw new ApiException("404.404", "Folder not found");
        }
        if (!user.id.equals(folder.ownerId)) {
            Member member = data.membershipOf(user, id);
            if (member == null || (write && !"write".equals(member.permissions))) {
                throw new ApiException("403.303", "Access denied");
            }
        }
        return folder;
    }

    /** The folder named by a folderId parameter, where items go. */
    private Folder target(Call call, User user) throws ApiException {
        Folder folder = data.folders.get(call.param("folderId") == null ? "" : call.param("folderId"));
        if (folder == null) {
            throw new ApiException("400.402", "Target folder not found");
        }
        folder = folder(folder.id, user, true);
        if (data.isFolderTrashed(folder.id)) {
            throw new ApiException("403.223", "The folder is in the trash");
        }
        return folder;
    }

    private Reply folders(Call call) throws ApiException {
        User user = signedIn(call);
        if (call.is("POST", "folders")) {
            Folder parent = target(call, user);
            String name = call.required("name");
            checkNameFree(parent.id, name, null);
            Folder folder = new Folder();
            folder.id = data.newId();
            folder.name = name;
            folder.description = call.param("description");
            folder.parentId = parent.id;
            folder.ownerId = parent.ownerId;
            folder.modified = System.currentTimeMillis();
            data.folders.put(folder.id, folder);
            return Reply.json(folderJson(folder, user));
        }
        Folder shared = data.folders.get(call.seg(1));
        Member membership = shared == null ? null : data.membershipOf(user, shared.id);
        if (call.is("POST", "folders", "*", "trash") && membership != null && shared.members.containsValue(membership)) {
            // A member's trash of the folder shared with them is how the app stops following it:
            // their membership ends, the owner's folder stays.
            shared.members.remove(membership.id);
            return Reply.json(folderJson(shared, user));
        }
        Folder folder = folder(call.seg(1), user, !call.method.equals("GET"));
        if (call.is("GET", "folders", "*")) {
            return Reply.json(folderJson(folder, user));
        }
        if (call.is("PUT", "folders", "*")) {
            String name = call.param("name");
            if (name != null && !name.equals(folder.name)) {
                if (folder.parentId == null) {
                    throw new ApiException("403.303", "The root folder cannot be renamed");
                }
                checkNameFree(folder.parentId, name, folder.id);
                folder.name = name;
            }
            if (call.params.containsKey("description")) {
                folder.description = call.param("description");
            }
            if (call.param("access") != null) {
                folder.access = call.param("access");
            }
            if (call.param("permissions") != null) {
                folder.permissions = call.param("permissions");
            }
            folder.modified = System.currentTimeMillis();
            return Reply.json(folderJson(folder, user));
        }
        if (call.is("DELETE", "folders", "*")) {
            notRoot(folder);
            data.deleteFolder(folder);
            return Reply.empty(204);
        }
        if (call.is("POST", "folders", "*", "copy")) {
            Folder targetFolder = target(call, user);
            String name = freeName(call, folder.name, targetFolder.id, null);
            for (Folder parent = targetFolder; parent != null; parent = data.folders.get(parent.parentId)) {
                if (parent == folder) {
                    throw new ApiException("400.400", "A folder cannot be copied into itself");
                }
            }
            return Reply.json(folderJson(data.copyFolder(folder, targetFolder.id, name, targetFolder.ownerId), user));
        }
        if (call.is("POST", "folders", "*", "move")) {
            notRoot(folder);
            Folder targetFolder = target(call, user);
            for (Folder parent = targetFolder; parent != null; parent = data.folders.get(parent.parentId)) {
                if (parent == folder) {
                    throw new ApiException("400.400", "A folder cannot be moved into itself");
                }
            }
            String name = freeName(call, folder.name, targetFolder.id, folder.id);
            folder.parentId = targetFolder.id;
            folder.name = name;
            folder.modified = System.currentTimeMillis();
            return Reply.json(folderJson(folder, user));
        }
        if (call.is("POST", "folders", "*", "trash")) {
            notRoot(folder);
            folder.status = "trashed";
            folder.modified = System.currentTimeMillis();
            return Reply.json(folderJson(folder, user));
        }
        if (call.is("POST", "folders", "*", "untrash")) {
            if (!"trashed".equals(folder.status)) {
                throw new ApiException("400.400", "The folder is not in the trash");
            }
            String name = freeName(call, folder.name, folder.parentId, folder.id);
            folder.name = name;
            folder.status = "normal";
            folder.modified = System.currentTimeMillis();
            return Reply.json(folderJson(folder, user));
        }
        if (call.is("GET", "folders", "*", "children")) {
            List<JsonObject> list = new ArrayList<>();
            for (Folder child : data.childFolders(folder.id)) {
                if (matches(child.name, call.param("query"))) {
                    list.add(folderJson(child, user));
                }
            }
            JsonObject result = new JsonObject();
            result.add("folders", array(page(list, call)));
            return Reply.json(result);
        }
        if (call.is("GET", "folders", "*", "files")) {
            List<StoredFile> list = new ArrayList<>();
            for (StoredFile file : data.childFiles(folder.id)) {
                if (matches(file.name, call.param("query"))) {
                    list.add(file);
                }
            }
            return Reply.json(fileList(list, call));
        }
        if (call.seg(2) != null && call.seg(2).equals("members")) {
            return members(call, user, folder);
        }
        throw new ApiException("404.404", "Not found");
    }

    /** The name that the call gives, else the current one; refused when another item of the folder has it. */
    private String freeName(Call call, String currentName, String parentId, String exceptId) throws ApiException {
        String name = call.param("name") == null ? currentName : call.param("name");
        checkNameFree(parentId, name, exceptId);
        return name;
    }

    /** Refuses a name that another item of the folder (other than exceptId) has. */
    private void checkNameFree(String parentId, String name, String exceptId) throws ApiException {
        if (data.nameTaken(parentId, name, exceptId)) {
            throw new ApiException("403.201", "An item named " + name + " exists already");
        }
    }

    private static void notRoot(Folder folder) throws ApiException {
        if (folder.parentId == null) {
            throw new ApiException("403.303", "The root folder cannot be changed");
        }
    }

    private Reply members(Call call, User user, Folder folder) throws ApiException {
        if (call.is("GET", "folders", "*", "members")) {
            List<JsonObject> list = new ArrayList<>();
            for (Member member : folder.members.values()) {
                list.add(memberJson(member));
            }
            JsonObject result = new JsonObject();
            result.add("members", array(page(list, call)));
            return Reply.json(result);
        }
        if (!user.id.equals(folder.ownerId)) {
            throw new ApiException("403.303", "Only the owner manages the members");
        }
        if (call.is("POST", "folders", "*", "members")) {
            if (!user.verified) {
                throw new ApiException("403.214", "Verify your e-mail address to share folders");
            }
            String email = call.required("value");
            for (Member member : folder.members.values()) {
                if (member.value.equalsIgnoreCase(email)) {
                    throw new ApiException("403.201", email + " is a member already");
                }
            }
            Member member = new Member();
            member.id = data.newId();
            member.value = email;
            member.permissions = call.param("permissions") == null ? "read" : call.param("permissions");
            member.created = System.currentTimeMillis();
            folder.members.put(member.id, member);
            User invited = data.findUserByEmail(email);
            if (invited != null) {
                Notification notification = data.notify(invited, "folderShared", user.email, folder.name,
                        displayName(user) + " shares the folder " + folder.name);
                notification.folderIds.add(folder.id);
            }
            return Reply.json(memberJson(member));
        }
        Member member = folder.members.get(call.seg(3));
        if (member == null) {
            throw new ApiException("404.404", "Member not found");
        }
        if (call.is("PUT", "folders", "*", "members", "*")) {
            member.permissions = call.required("permissions");
            return Reply.json(memberJson(member));
        }
        if (call.is("DELETE", "folders", "*", "members", "*")) {
            folder.members.remove(member.id);
            return Reply.empty(204);
        }
        throw new ApiException("404.404", "Not found");
    }

    // ---- files

    private StoredFile file(String id, User user, boolean write) throws ApiException {
        StoredFile file = data.files.get(id);
        if (file == null || "incomplete".equals(file.status)) {
            throw new ApiException("404.404", "File not found");
        }
        folder(file.parentId, user, write);
        return file;
    }

    private Reply files(Call call) throws ApiException {
        User user = signedIn(call);
        if (call.is("GET", "files")) {
            return Reply.json(fileList(search(user, call.required("query"), call.param("category"), true), call));
        }
        StoredFile pending = data.files.get(call.seg(1));
        if (call.is("GET", "files", "*") && pending != null && "incomplete".equals(pending.status)
                && user.id.equals(pending.ownerId)) {
            // The uploader reads its unfinished upload (status incomplete) to resume it.
            return Reply.json(fileJson(pending));
        }
        StoredFile file = file(call.seg(1), user, !call.method.equals("GET") && !call.method.equals("HEAD"));
        if (call.is("GET", "files", "*")) {
            return Reply.json(fileJson(file));
        }
        if (call.is("PUT", "files", "*")) {
            String name = call.param("name");
            if (name != null && !name.equals(file.name)) {
                checkNameFree(file.parentId, name, file.id);
                file.name = name;
                file.modified = System.currentTimeMillis();
            }
            return Reply.json(fileJson(file));
        }
        if (call.is("DELETE", "files", "*")) {
            data.files.remove(file.id);
            return Reply.empty(204);
        }
        if (call.is("POST", "files", "*", "copy")) {
            Folder targetFolder = target(call, user);
            String name = freeName(call, file.name, targetFolder.id, null);
            checkSpace(data.users.get(targetFolder.ownerId), file.size);
            return Reply.json(fileJson(data.copyFile(file, targetFolder.id, name, targetFolder.ownerId)));
        }
        if (call.is("POST", "files", "*", "move")) {
            Folder targetFolder = target(call, user);
            String name = freeName(call, file.name, targetFolder.id, file.id);
            file.parentId = targetFolder.id;
            file.name = name;
            file.modified = System.currentTimeMillis();
            return Reply.json(fileJson(file));
        }
        if (call.is("POST", "files", "*", "trash")) {
            file.status = "trashed";
            file.modified = System.currentTimeMillis();
            return Reply.json(fileJson(file));
        }
        if (call.is("POST", "files", "*", "untrash")) {
            if (!"trashed".equals(file.status)) {
                throw new ApiException("400.400", "The file is not in the trash");
            }
            String name = freeName(call, file.name, file.parentId, file.id);
            file.name = name;
            file.status = "normal";
            file.modified = System.currentTimeMillis();
            return Reply.json(fileJson(file));
        }
        if (call.is("POST", "files", "*", "send")) {
            String email = call.required("email");
            User to = data.findUserByEmail(email);
            if (to != null) {
                Notification notification = data.notify(to, "fileShared", user.email, file.name,
                        displayName(user) + " sent you " + file.name);
                notification.fileIds.add(file.id);
            }
            return Reply.json(fileJson(file));
        }
        if (call.is("GET", "files", "*", "download") || call.is("GET", "files", "*", "preview")) {
            return content(call, file);
        }
        if (call.is("HEAD", "files", "*", "download") || call.is("HEAD", "files", "*", "preview")) {
            // The download link redirects to a content link of the file.
            String token = CloudData.md5((file.id + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            contentLinks.put(token, file.id);
            Reply reply = Reply.empty(302);
            reply.headers.put("Location", "https://" + call.exchange.getRequestHeaders().getFirst("Host") + "/content/" + token);
            return reply;
        }
        if (call.is("GET", "files", "*", "thumbnails", "*")) {
            if (file.mimeType == null || !file.mimeType.startsWith("image/")) {
                throw new ApiException("404.404", "No thumbnail for this file");
            }
            return Reply.bytes(file.mimeType, file.data);
        }
        if (call.is("GET", "files", "*", "related") || call.is("GET", "files", "*", "alike")) {
            // Related: the other files of its folder; alike: the user's files of the same type.
            boolean alike = call.seg(2).equals("alike");
            List<StoredFile> list = new ArrayList<>();
            for (StoredFile other : data.files.values()) {
                if (other != file && "normal".equals(other.status) && (alike
                        ? user.id.equals(other.ownerId) && category(other.mimeType, other.name) == category(file.mimeType, file.name)
                        : other.parentId.equals(file.parentId))) {
                    list.add(other);
                }
            }
            JsonObject result = fileList(list, call);
            result.addProperty("historyHash", CloudData.md5((file.id + list.size()).getBytes(StandardCharsets.UTF_8)));
            return Reply.json(result);
        }
        throw new ApiException("404.404", "Not found");
    }

    /** The file's bytes, or the part a Range header asks for. */
    private static Reply content(Call call, StoredFile file) {
        String range = call.exchange.getRequestHeaders().getFirst("Range");
        String type = file.mimeType == null ? "application/octet-stream" : file.mimeType;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            int start = bounds[0].isEmpty() ? 0 : (int) Math.min(Long.parseLong(bounds[0]), file.data.length);
            int end = bounds.length < 2 || bounds[1].isEmpty() ? file.data.length - 1
                    : (int) Math.min(Long.parseLong(bounds[1]), file.data.length - 1);
            Reply reply = Reply.bytes(type, Arrays.copyOfRange(file.data, start, Math.max(start, end + 1)));
            reply.status = 206;
            reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + file.data.length);
            return reply;
        }
        Reply reply = Reply.bytes(type, file.data);
        reply.headers.put("Accept-Ranges", "bytes");
        return reply;
    }

    private List<StoredFile> search(User user, String query, String category, boolean everyone) {
        List<StoredFile> list = new ArrayList<>();
        for (StoredFile file : data.files.values()) {
            if (!"normal".equals(file.status) || data.isFolderTrashed(file.parentId) || !matches(file.name, query)) {
                continue;
            }
            User owner = data.users.get(file.ownerId);
            boolean visible = user.id.equals(file.ownerId)
                    || (everyone && owner != null && "enabled".equals(owner.allowSearch));
            if (visible && (category == null || category.equals("0")
                    || category.equals(String.valueOf(category(file.mimeType, file.name))))) {
                list.add(file);
            }
        }
        return list;
    }

    // ---- uploads

    private void checkSpace(User owner, long size) throws ApiException {
        if (size > CloudData.UPLOAD_SIZE_LIMIT) {
            throw new ApiException("403.101", "The file is larger than the upload limit");
        }
        if (owner != null && data.usedSpace(owner.id) + size > CloudData.TOTAL_SPACE) {
            throw new ApiException("403.100", "There is not enough space in the account");
        }
    }

    private Reply upload(Call call) throws ApiException {
        User user = signedIn(call);
        if (call.is("POST", "upload")) {
            Folder targetFolder = target(call, user);
            String name = call.required("name");
            long size = Long.parseLong(call.required("size"));
            checkNameFree(targetFolder.id, name, null);
            checkSpace(data.users.get(targetFolder.ownerId), size);
            StoredFile file = new StoredFile();
            file.id = data.newId();
            file.name = name;
            file.parentId = targetFolder.id;
            file.ownerId = targetFolder.ownerId;
            file.size = size;
            file.mimeType = mimeType(name);
            file.modified = System.currentTimeMillis();
            file.status = size == 0 ? "normal" : "incomplete";
            data.files.put(file.id, file);
            return Reply.json(fileJson(file));
        }
        StoredFile file = data.files.get(call.seg(1));
        if (file == null || !user.id.equals(file.ownerId)) {
            throw new ApiException("404.404", "Upload not found");
        }
        if (call.is("GET", "upload", "*", "status")) {
            Reply reply = Reply.empty(file.data.length == file.size ? 200 : 308);
            if (file.data.length > 0) {
                reply.headers.put("Range", "bytes=0-" + (file.data.length - 1));
            }
            return reply;
        }
        if (call.is("POST", "upload", "*")) {
            String range = call.exchange.getRequestHeaders().getFirst("Content-Range");
            long start = 0;
            if (range != null && range.startsWith("bytes ")) {
                start = Long.parseLong(range.substring(6, range.indexOf('-')));
            }
            if (start < file.data.length) {
                throw new ApiException("403.502", "This part has arrived already");
            }
            if (start > file.data.length) {
                throw new ApiException("400.400", "A part before this one is missing");
            }
            if (file.data.length + call.body.length > file.size) {
                throw new ApiException("400.400", "More data than the announced size");
            }
            byte[] joined = Arrays.copyOf(file.data, file.data.length + call.body.length);
            System.arraycopy(call.body, 0, joined, file.data.length, call.body.length);
            file.data = joined;
            if (file.data.length == file.size) {
                file.status = "normal";
                file.modified = System.currentTimeMillis();
            }
            return Reply.json(fileJson(file));
        }
        throw new ApiException("404.404", "Not found");
    }

    // ---- JSON

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String displayName(User user) {
        String name = ((user.firstName == null ? "" : user.firstName) + " " + (user.lastName == null ? "" : user.lastName)).trim();
        return name.isEmpty() ? user.email : name;
    }

    private JsonObject profile(User user, boolean own) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("firstName", user.firstName);
        json.addProperty("lastName", user.lastName);
        json.addProperty("email", user.email);
        json.addProperty("profileUrl", "https://www." + LocalCloud.DOMAINS[0] + "/u/" + user.id);
        if (own) {
            long used = data.usedSpace(user.id);
            json.addProperty("plan", "FREE");
            json.addProperty("totalSpace", CloudData.TOTAL_SPACE);
            json.addProperty("freeSpace", CloudData.TOTAL_SPACE - used);
            json.addProperty("uploadSizeLimit", CloudData.UPLOAD_SIZE_LIMIT);
            json.addProperty("rootFolderId", user.rootFolderId);
            json.addProperty("verified", String.valueOf(user.verified));
            json.addProperty("status", "active");
            json.addProperty("timeZone", "UTC");
            json.addProperty("created", date(user.created));
            json.addProperty("lastLogin", date(user.lastLogin));
            json.addProperty("allowSearch", user.allowSearch);
        }
        return json;
    }

    private JsonObject folderJson(Folder folder, User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", folder.id);
        json.addProperty("name", folder.name);
        json.addProperty("description", folder.description);
        json.addProperty("parentId", folder.parentId);
        json.addProperty("path", data.pathOf(folder.id));
        json.addProperty("modified", date(folder.modified));
        json.addProperty("access", folder.access);
        json.addProperty("numChildren", data.childFolders(folder.id).size());
        json.addProperty("numFiles", data.childFiles(folder.id).size());
        json.addProperty("ownerId", folder.ownerId);
        json.addProperty("permissions", folder.permissions);
        json.addProperty("passwordProtected", false);
        // The folder's page, in the form of a file's page (downloadPage below).
        json.addProperty("folderLink", "http://www." + LocalCloud.DOMAINS[0] + "/folder/" + folder.id);
        json.addProperty("status", folder.status);
        json.addProperty("hasMembers", !folder.members.isEmpty());
        Member member = user.id.equals(folder.ownerId) ? null : data.membershipOf(user, folder.id);
        json.addProperty("userPermissions", member == null ? "write" : member.permissions);
        return json;
    }

    private JsonObject fileJson(StoredFile file) {
        JsonObject json = new JsonObject();
        json.addProperty("id", file.id);
        json.addProperty("name", file.name);
        json.addProperty("size", file.size);
        json.addProperty("modified", date(file.modified));
        String folderPath = data.pathOf(file.parentId);
        json.addProperty("path", folderPath.endsWith("/") ? folderPath + file.name : folderPath + "/" + file.name);
        json.addProperty("parentId", file.parentId);
        // The page's form as the app writes it itself (ShareManager, ShareSheetCallback).
        json.addProperty("downloadPage", "http://www." + LocalCloud.DOMAINS[0] + "/file/" + file.id);
        json.addProperty("ownerId", file.ownerId);
        json.addProperty("mimeType", file.mimeType);
        json.addProperty("md5", CloudData.md5(file.data));
        json.addProperty("ownerOnly", false);
        json.addProperty("status", file.status);
        json.addProperty("virusScanResult", "clean");
        json.addProperty("description", file.description);
        return json;
    }

    private JsonObject fileList(List<StoredFile> list, Call call) {
        List<JsonObject> json = new ArrayList<>();
        for (StoredFile file : page(list, call)) {
            json.add(fileJson(file));
        }
        JsonObject result = new JsonObject();
        result.add("files", array(json));
        return result;
    }

    private JsonObject memberJson(Member member) {
        JsonObject json = new JsonObject();
        json.addProperty("id", member.id);
        json.addProperty("type", member.type);
        json.addProperty("value", member.value);
        User user = data.findUserByEmail(member.value);
        json.addProperty("status", user != null ? "active" : member.status);
        if (user != null) {
            json.add("user", profile(user, false));
        }
        json.addProperty("permissions", member.permissions);
        return json;
    }

    private static JsonObject notificationJson(Notification notification) {
        JsonObject json = new JsonObject();
        json.addProperty("id", notification.id);
        json.addProperty("type", notification.type);
        json.addProperty("status", notification.status);
        json.addProperty("sender", notification.sender);
        json.addProperty("created", date(notification.created));
        json.addProperty("title", notification.title);
        json.addProperty("body", notification.body);
        return json;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject json : list) {
            array.add(json);
        }
        return array;
    }

    private static <T> List<T> page(List<T> list, Call call) {
        int from = Math.min(call.offset(), list.size());
        return list.subList(from, Math.min(list.size(), from + call.limit()));
    }

    private static boolean matches(String name, String query) {
        return query == null || name.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US));
    }

    private static String imageType(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            return "image/png";
        }
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I') {
            return "image/gif";
        }
        return "image/jpeg";
    }

    static String mimeType(String name) {
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        switch (extension) {
            case "pdf": return "application/pdf";
            case "epub": return "application/epub+zip";
            case "txt": return "text/plain";
            case "html": case "htm": return "text/html";
            case "djvu": case "djv": return "image/vnd.djvu";
            case "fb2": return "application/x-fictionbook+xml";
            case "doc": case "docx": return "application/msword";
            case "zip": return "application/zip";
            case "rar": return "application/x-rar-compressed";
            case "7z": return "application/x-7z-compressed";
            case "apk": return "application/vnd.android.package-archive";
            case "exe": return "application/octet-stream";
            case "mp3": return "audio/mpeg";
            case "ogg": return "audio/ogg";
            case "mp4": return "video/mp4";
            case "avi": return "video/x-msvideo";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            default: return "application/octet-stream";
        }
    }

    /** The search category (1 music ... 8 mobile) of a file, 0 for none. */
    private static int category(String mimeType, String name) {
        String type = mimeType == null ? "" : mimeType;
        String lower = name.toLowerCase(Locale.US);
        if (type.startsWith("audio/")) return 1;
        if (type.startsWith("video/")) return 2;
        if (type.startsWith("image/") && !type.equals("image/vnd.djvu")) return 3;
        if (type.contains("zip") && !type.contains("epub") || type.contains("rar") || type.contains("7z")) return 4;
        if (type.startsWith("text/plain") || type.contains("pdf") || type.contains("epub") || type.contains("msword")
                || type.contains("djvu") || type.contains("fictionbook")) return 5;
        if (lower.endsWith(".exe") || lower.endsWith(".msi")) return 6;
        if (type.startsWith("text/html")) return 7;
        if (type.contains("android")) return 8;
        return 0;
    }
}
