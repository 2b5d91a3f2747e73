/*
 * Stand-in for the app's v3 REST backend (the real hosts in ConstantsV3 can't be had), plus the
 * other hosts the app reads: the deal feed of CmdDeals, the merchant search of the Algolia client
 * stand-in and the geocoding web service of Utils.getListOfAddressesAPI. Plain JDK HTTP server on
 * the loopback interface.
 *
 * In-process:  String base = ApiServer.start();   // idempotent; port from "api.port", 0 = any free
 * On its own:  java -cp <classes>:<gson jar> com.jalritix.server.ApiServer [port]
 * Point the app at it with the system properties api.base.url, deals.host, algolia.host and
 * geocoding.host = base.
 */
package com.jalritix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class ApiServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer sServer;
    private static String sBaseUrl;
    private static Store sStore;

    private ApiServer() {}

    /** Starts the stand-in once (port from system property "api.port", default 0 = any free port). */
    public static String start() {
        return start(Integer.getInteger("api.port", 0));
    }

    /** Starts the stand-in once and returns its base URL, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public static synchronized String start(int port) {
        if (sServer != null) return sBaseUrl;
        try {
            sStore = Store.load();
            // The socket is bound to the loopback address only, so unlike the remote hosts it
            // stands in for, only clients on the same machine can reach it.
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", ApiServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread takes its daemon flag from the thread that starts
            // it: started from a daemon thread it never keeps a finished test or example alive.
            Thread starter = new Thread(server::start, "api-stand-in-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sServer = server;
            sBaseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            return sBaseUrl;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Forgets every user, session and change made since the start: the data file is read again. */
    public static synchronized void reset() {
        if (sServer == null) return;
        try {
            Store store = Store.load();
            synchronized (lock()) {
                sStore = store;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("api.port", 0));
        System.out.println("API stand-in listening on " + base);
        System.out.println("point the app at it with -Dapi.base.url=" + base + " -Ddeals.host=" + base + " -Dalgolia.host=" + base + " -Dgeocoding.host=" + base);
        new CountDownLatch(1).await();
    }

    private static final Object LOCK = new Object();

    private static Object lock() {
        return LOCK;
    }

    // ------------------------------------------------------------------ request handling

    /** An error answered as {"ResponseStatus": {"ErrorCode", "Message"}} with an HTTP status. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A reply other than a plain 200 JSON body. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        String rawQuery;
        String[] segments;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> params = new HashMap<>();
        HttpExchange exchange;
        String body;
        Store store;
        Store.User user; // from the session cookie, null when anonymous
        boolean hasLocation;
        double lat, lng; // from X-Location
        String setCookie;

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.equals("null") || v.isEmpty() ? null : v;
        }

        int qInt(String name, int fallback) {
            try {
                String v = q(name);
                return v == null ? fallback : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        JsonObject json() {
            if (body == null || body.trim().isEmpty()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new ApiError(400, "ValidationError", "The request body is not a JSON object.");
        }

        /** http://host:port as the client addressed the server. */
        String base() {
            String host = header("Host");
            if (host == null) host = exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort();
            return "http://" + host;
        }

        Store.User requireUser() {
            if (user == null) throw new ApiError(401, "AuthenticationRequired", "You need to be signed in.");
            return user;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean needsApiKey;
        final Handler handler;

        Route(String method, String pattern, boolean needsApiKey, Handler handler) {
            this.method = method;
            this.pattern = split(pattern);
            this.needsApiKey = needsApiKey;
            this.handler = handler;
        }

        boolean matches(String[] segments, Map<String, String> params) {
            if (segments.length != pattern.length) return false;
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].startsWith("{")) found.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
                else if (!pattern[i].equalsIgnoreCase(segments[i])) return false;
            }
            params.putAll(found);
            return true;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();

    private static void v3(String method, String pattern, Handler h) {
        ROUTES.add(new Route(method, pattern, true, h));
    }

    private static void open(String method, String pattern, Handler h) {
        ROUTES.add(new Route(method, pattern, false, h));
    }

    static {
        // literal segments before {placeholders} where both could match
        v3("POST", "/app/initialise", V3::init);
        v3("GET", "/country", V3::country);
        v3("GET", "/adverts/{cc}", V3::adverts);
        v3("GET", "/categories/{cc}/{ids}", V3::categories);

        v3("POST", "/user", V3::register);
        v3("GET", "/user", V3::userDetails);
        v3("PUT", "/user", V3::updateUser);
        v3("POST", "/user/authenticate", V3::login);
        v3("POST", "/user/authenticate/facebook", r -> V3.socialLogin(r, "facebook"));
        v3("POST", "/user/authenticate/google", r -> V3.socialLogin(r, "google"));
        v3("GET", "/user/logout", V3::logout);
        v3("GET", "/user/password", V3::passwordReminder);
        v3("GET", "/user/preferences/push", V3::pushPreferences);
        v3("PUT", "/user/preferences/push", V3::updatePushPreferences);
        v3("GET", "/user/stats", V3::stats);
        v3("GET", "/user/opencode/{cc}", V3::openCode);
        v3("GET", "/user/favourites", V3::favourites);
        v3("PUT", "/user/favourites", V3::addFavourites);
        v3("DELETE", "/user/favourites", V3::removeFavourites);
        v3("GET", "/user/wallet", V3::wallet);
        v3("PUT", "/user/wallet", V3::saveOffer);
        v3("DELETE", "/user/wallet", V3::removeSavedOffers);
        v3("GET", "/user/redemptions", V3::redemptions);
        v3("POST", "/user/redemptions", V3::redeem);
        v3("GET", "/user/merchants/votes", V3::votes);
        v3("POST", "/user/merchants/votes", V3::vote);
        v3("GET", "/user/rewards/summary", V3::rewardsSummary);
        v3("GET", "/user/rewards/{token}/options", V3::rewardOptions);
        v3("GET", "/user/rewards/{token}", V3::rewardCode);
        v3("POST", "/user/rewards/{token}", V3::claimReward);

        v3("GET", "/offers/popular/{cc}", V3::popular);
        v3("GET", "/offers/latest/{cc}", V3::latest);
        v3("GET", "/offers/featured/{cc}", V3::featured);
        v3("GET", "/branches/{cc}/offers/nearest", V3::nearest);
        v3("GET", "/offers/{id}/similar", V3::similarOffers);
        v3("GET", "/offers/{id}/branches", V3::offerBranches);
        v3("POST", "/offers/{id}/report", V3::report);
        v3("GET", "/offers/{ids}", V3::offerDetails);
        v3("GET", "/merchants/{mid}/similar", V3::similarMerchants);
        v3("GET", "/merchants/{mid}/branches", V3::merchantBranches);
        v3("GET", "/merchants/{mid}/branches/{bid}/offers", V3::branchOffers);
        v3("GET", "/merchants/{mid}/offers/popular", V3::merchantOffers);
        v3("GET", "/merchants/{mid}", V3::merchantDetails);
        // opened in a browser tab (ActRewardDetails), so no API key
        open("GET", "/merchants/{mid}/redirect", V3::merchantRedirect);

        open("GET", "/deals/{type}", Feeds::deals);
        open("POST", "/1/indexes/{index}/query", Feeds::search);
        open("GET", "/maps/api/geocode/json", Feeds::geocode);
        open("GET", "/media/{name}", Feeds::media);
    }

    private static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) parts.add(s);
        return parts.toArray(new String[0]);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s; // the app does not encode its query values; keep them as sent
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // the app's values are not encoded, so a '+' is a plus sign, not a space
            map.put(decode(k.replace("+", "%2B")), decode(v.replace("+", "%2B")));
        }
        return map;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Req r = new Req();
        try {
            r.exchange = ex;
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getRawPath();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            r.segments = split(r.path);
            for (int i = 0; i < r.segments.length; i++) r.segments[i] = decode(r.segments[i]);
            r.query = parseForm(r.rawQuery);
            r.body = read(ex.getRequestBody());
            reply = dispatch(r);
        } catch (ApiError e) {
            reply = error(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(new ApiError(500, "InternalError", "Something went wrong: " + e));
        }
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if (r.setCookie != null) ex.getResponseHeaders().set("Set-Cookie", r.setCookie);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.body == null || reply.body.length == 0) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static Reply dispatch(Req r) {
        boolean pathKnown = false;
        for (Route route : ROUTES) {
            Map<String, String> params = new HashMap<>();
            if (!route.matches(r.segments, params)) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.params = params;
            synchronized (lock()) {
                r.store = sStore;
                if (route.needsApiKey) {
                    checkApiKey(r);
                    r.user = r.store.userForSession(sessionCookie(r.header("Cookie")));
                    parseLocation(r);
                }
                Object result = route.handler.handle(r);
                if (result instanceof Reply) return (Reply) result;
                return json(200, (JsonElement) result);
            }
        }
        if (pathKnown) throw new ApiError(405, "MethodNotAllowed", r.method + " is not served on " + r.path);
        throw new ApiError(404, "NotFound", "No such endpoint: " + r.path);
    }

    private static void checkApiKey(Req r) {
        String key = r.header("X-ApiKey");
        List<String> keys = r.store.data.config.apiKeys;
        if (key == null || key.trim().isEmpty() || (!keys.isEmpty() && !keys.contains(key))) {
            throw new ApiError(400, "InvalidApiKey", "The API key is missing or unknown.");
        }
    }

    /** The value of the JTAUTH cookie in a Cookie header such as "JTAUTH=ab12; " (other pairs ignored). */
    static String sessionCookie(String header) {
        if (header == null) return null;
        for (String part : header.split("[;,]")) {
            String p = part.trim();
            if (p.startsWith(V3.COOKIE + "=")) return p.substring(V3.COOKIE.length() + 1);
        }
        return null;
    }

    /** X-Location: "lat,lng"; a missing or unreadable header leaves the request without a location. */
    private static void parseLocation(Req r) {
        String loc = r.header("X-Location");
        if (loc == null) return;
        String[] p = loc.split("[,:]");
        if (p.length != 2) return;
        try {
            r.lat = Double.parseDouble(p[0].trim());
            r.lng = Double.parseDouble(p[1].trim());
            r.hasLocation = r.lat != 0 || r.lng != 0;
        } catch (NumberFormatException ignored) {
            // no location
        }
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(ApiError e) {
        JsonObject status = new JsonObject();
        status.addProperty("ErrorCode", e.code);
        status.addProperty("Message", e.getMessage());
        JsonObject body = new JsonObject();
        body.add("ResponseStatus", status);
        Reply reply = json(e.status, body);
        // without a challenge, HttpURLConnection can't read a 401 and reports a connection error
        if (e.status == 401) reply.headers.put("WWW-Authenticate", "Cookie realm=\"jalritix\"");
        return reply;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
