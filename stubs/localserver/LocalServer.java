// Stands in for the app's backend, which can't be had here: a local server for the tests and the start.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's endpoints on 127.0.0.1 from in-memory state and the catalogue file. Every answer
 * is HTTP 200 with the envelope the client's handler reads: XML {@code <response code msg errmsg
 * exception>} or JSON {@code {code,msg,errmsg,exception,exception_msg,data}}; code 1 = success,
 * 0 = failure, 99 = maintenance.
 */
public class LocalServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject catalogue;
    final Members members = new Members(this);
    final Shop shop = new Shop(this);
    final Projects projects = new Projects(this);
    final Catalogue products = new Catalogue(this);
    final Misc misc = new Misc(this);
    final Graph graph = new Graph(this);
    final Instagram instagram = new Instagram(this);
    final Map<String, Members.User> sessions = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private volatile boolean maintenance;

    /** 'x' answers XML, 'j' JSON, 'd' JSON when format=json was posted and XML otherwise. */
    interface Handler { Reply handle(Req r) throws Exception; }
    private static class Route { char format; boolean get; Handler h; }

    public static LocalServer start(int port) throws IOException {
        return start(port, System.getProperty("localserver.catalogue", "stubs/localserver/catalogue.json"));
    }

    public static LocalServer start(int port, String cataloguePath) throws IOException {
        return new LocalServer(port, cataloguePath);
    }

    private LocalServer(int port, String cataloguePath) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String raw = new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8);
        catalogue = JsonParser.parseString(raw.replace("{base}", baseUrl())).getAsJsonObject();
        members.register();
        shop.register();
        projects.register();
        products.register();
        misc.register();
        instagram.register();
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "localserver"); t.setDaemon(true); return t; }));
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public void stop() { http.stop(0); graph.stop(); }
    /** While on, every answer carries code 99 (the client's server-maintenance signal). */
    public void setMaintenance(boolean on) { maintenance = on; }
    /** The code last mailed to the member's address, for tests (no mail leaves this server). */
    public synchronized String emailCode(String username) { Members.User u = members.users.get(username); return u == null ? null : u.emailCode; }
    /** The code last texted for the member's phone, for tests (no SMS leaves this server). */
    public synchronized String phoneCode(String username) { Members.User u = members.users.get(username); return u == null ? null : u.phoneCode; }
    /** Feedback texts posted to member/sent_user_feedback, oldest first, for tests. */
    public synchronized List<String> feedbackTexts() { List<String> l = new ArrayList<>(); for (Map<String, Object> f : members.feedback) l.add((String) f.get("text")); return l; }
    /** Push tokens posted to device/token, oldest first, for tests. */
    public synchronized List<String> errorDumps() { List<String> l = new ArrayList<>(); for (Map<String, Object> e : misc.errors) l.add((String) e.get("data")); return l; }

    public synchronized List<String> deviceTokens() { List<String> l = new ArrayList<>(); for (Map<String, Object> d : misc.devices.values()) l.add((String) d.get("token")); return l; }
    /** Ids of the notices marked "open" or "delete" by anyone (sms/open|click|multi_open, sms/delete|multi_delete), for tests. */
    public synchronized Set<Integer> noticeState(String state) { return misc.marked(state); }
    /** Posts a news item (alert/news) after the catalogue's, as the back office does, for tests. */
    public synchronized void addNews(String id, String group, String type, String image, String message) { products.addNews(id, group, type, image, message); }
    /** Sends a notice to everyone, as the back office does before a push, for tests. */
    public synchronized Set<String> permalinks() { return new TreeSet<>(projects.projects.keySet()); }

    public synchronized void addNotice(String action, String actionId, String title, String message) { misc.broadcast(action, actionId, title, message); }

    /** Adds an album of count photos for the Facebook user of this access token (the Graph stand-in), for tests; returns its id. */
    public synchronized String addFacebookAlbum(String token, String name, int count) throws IOException { return graph.addAlbum(token, name, count); }
    /** Starts the Graph stand-in's HTTPS listener; returns the domain to give FacebookSdk.setFacebookDomain. */
    public synchronized String graphDomain() throws Exception { return graph.domain(); }
    /** The TLS context a client must trust to reach the Graph stand-in. */
    public synchronized javax.net.ssl.SSLContext graphTls() { return graph.tls; }
    /** Adds an Instagram account with count photos, signed in on the stand-in's login page (under /instagram, for tintint.instagram), for tests. */
    public synchronized void addInstagramAccount(String username, int count) { instagram.addAccount(username, count); }

    public static void main(String[] args) throws IOException {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    void on(String path, char format, boolean get, Handler h) {
        Route r = new Route();
        r.format = format;
        r.get = get;
        r.h = h;
        routes.put(path, r);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(this, ex);
            synchronized (this) {
                reply = dispatch(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("server error: " + e);
        }
        if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        if (reply.location != null) ex.getResponseHeaders().add("Location", reply.location);
        ex.getResponseHeaders().add("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Req r) throws Exception {
        String[] s = r.seg;
        Route route = s.length >= 2 ? routes.get(s[0] + "/" + s[1]) : null;
        int used = 2;
        if (route == null && s.length >= 1) {
            route = routes.get(s[0]);
            used = 1;
        }
        // Web pages (terms, help, deep links) are any GET the API doesn't answer by GET.
        if (route == null || (r.get && !route.get)) {
            return r.get ? page(String.join("/", s), "<p>" + esc(String.join("/", s)) + "</p>") : fail("unknown endpoint");
        }
        r.rest = Arrays.copyOfRange(s, used, s.length);
        boolean xml = route.format == 'x' || (route.format == 'd' && !"json".equals(r.p("format")));
        if (maintenance) {
            return xml ? xml(99, "maintenance", "The service is under maintenance.", "", "") : json(99, "maintenance", "The service is under maintenance.", "", null);
        }
        try {
            return route.h.handle(r);
        } catch (Fail f) {
            return xml ? xml(0, f.msg, f.getMessage(), f.exception, "") : json(0, f.msg, f.getMessage(), f.exception, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return xml ? xml(0, "server error", e.toString(), "", "") : json(0, "server error", e.toString(), "", null);
        }
    }

    String newSession(Members.User u) {
        String sid = token(16);
        sessions.put(sid, u);
        return sid;
    }

    // ---- replies ----

    static class Reply {
        int status = 200;
        String type;
        byte[] body;
        String cookie, location;

        Reply(String type, byte[] body) { this.type = type; this.body = body; }
    }

    static Reply json(int code, String msg, String errmsg, String exception, Object data) {
        Map<String, Object> m = m("code", code, "msg", msg, "errmsg", errmsg, "exception", exception, "exception_msg", code == 1 ? "" : errmsg);
        m.put("data", data);
        return raw(m);
    }

    static Reply raw(Map<String, Object> body) {
        return new Reply("application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(Object data) { return json(1, "", "", "", data); }
    static Reply fail(String errmsg) { return json(0, errmsg, errmsg, "", null); }

    static Reply xml(int code, String msg, String errmsg, String exception, String inner) {
        String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"" + code + "\" msg=\"" + esc(msg) + "\" errmsg=\""
                + esc(errmsg) + "\" exception=\"" + esc(exception) + "\">" + inner + "</response>";
        return new Reply("text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply okXml(String inner) { return xml(1, "", "", "", inner); }

    static Reply page(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new Reply("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply png(byte[] bytes) { return new Reply("image/png", bytes); }

    static Reply redirect(String url) {
        Reply r = new Reply("text/plain", new byte[0]);
        r.status = 302;
        r.location = url;
        return r;
    }

    /** A failure answered in the route's format: msg is the machine code, the message the text. */
    static class Fail extends RuntimeException {
        final String msg, exception;

        Fail(String text) { this(text, text, ""); }
        Fail(String msg, String text, String exception) { super(text); this.msg = msg; this.exception = exception; }
    }

    // ---- small helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** An XML element with its attributes in order, self-closed when it has no content. */
    static String el(String name, Map<String, ?> attrs, String inner) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, ?> e : attrs.entrySet()) sb.append(' ').append(e.getKey()).append("=\"").append(esc(str(e.getValue()))).append('"');
        return inner == null ? sb.append("/>").toString() : sb.append('>').append(inner).append("</").append(name).append('>').toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Whole numbers without ".0", as the server's prices read. */
    static String str(Object o) {
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return o == null ? "" : String.valueOf(o);
    }

    static Object num(double d) { return d == Math.rint(d) ? (Object) (long) d : (Object) d; }

    static String now() { return time(System.currentTimeMillis()); }
    static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }

    // ---- requests ----

    /** One request: path segments, the query and form (or multipart) fields, the session cookie. */
    static class Req {
        final LocalServer server;
        final boolean get;
        final String[] seg;
        String[] rest;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();

        Req(LocalServer server, HttpExchange ex) throws IOException {
            this.server = server;
            get = ex.getRequestMethod().equals("GET");
            List<String> s = new ArrayList<>();
            for (String p : ex.getRequestURI().getRawPath().split("/")) if (!p.isEmpty()) s.add(URLDecoder.decode(p, "UTF-8"));
            // Web pages carry a locale prefix: /hk, /cn, /hk/en, /cn/en, /tw/en, /intl.
            if (!s.isEmpty() && Arrays.asList("hk", "cn", "tw", "intl").contains(s.get(0))) {
                s.remove(0);
                if (!s.isEmpty() && s.get(0).equals("en")) s.remove(0);
            }
            seg = s.toArray(new String[0]);
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else form(new String(body, StandardCharsets.UTF_8));
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
                for (String c : h.split(";")) {
                    int i = c.indexOf('=');
                    if (i > 0) cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
                }
            }
        }

        private void form(String s) throws IOException {
            if (s == null) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
                if (next < 0 || head < 0 || head > next) break;
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.contains("filename=")) files.put(name.group(1), content);
                    else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        String p(String name) { return params.get(name); }
        String p(String name, String def) { String v = params.get(name); return empty(v) ? def : v; }

        int i(String name, int def) {
            try { return Integer.parseInt(params.get(name).trim()); } catch (Exception e) { return def; }
        }

        /** Fields named prefix[key], e.g. address[name], as key → value. */
        Map<String, String> group(String prefix) {
            Map<String, String> g = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().startsWith(prefix + "[") && e.getKey().endsWith("]")) g.put(e.getKey().substring(prefix.length() + 1, e.getKey().length() - 1), e.getValue());
            }
            return g;
        }

        String rest(int i) { return rest.length > i ? rest[i] : ""; }

        Members.User user() {
            Members.User u = server.sessions.get(cookies.get("sid"));
            return u == null || u.disabled ? null : u;
        }

        Members.User needUser() {
            Members.User u = user();
            if (u == null) throw new Fail("please sign in");
            return u;
        }

        /** Whose notifications and device this is: the member, or the device id (uuid) when signed out. */
        String viewer() {
            Members.User u = user();
            return u != null ? "u:" + u.id : "d:" + p("uuid", "");
        }
    }
}
