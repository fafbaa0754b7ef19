// Stands in for Facebook's Graph API (graph.facebook.com), which can't be reached here: a user's albums and their photos, over HTTPS, for the tests.
package localserver;

import static localserver.LocalServer.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * GET me/albums and {album}/photos (any version prefix), for the user whose access_token is sent,
 * with limit/after paging and the asked fields; photos point at the server's placeholder images.
 * The listener's key is made at its start by the JDK's keytool, for 127.0.0.1.
 */
class Graph {
    private final LocalServer s;
    private final Map<String, List<Map<String, Object>>> albums = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> photos = new HashMap<>();
    private HttpsServer https;
    SSLContext tls;
    private int nextId = 1000;

    Graph(LocalServer s) { this.s = s; }

    String addAlbum(String token, String name, int count) throws IOException {
        String id = String.valueOf(nextId++);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            String photo = String.valueOf(nextId++), file = "/" + URLEncoder.encode(name + "-" + i, "UTF-8");
            String big = s.baseUrl() + "/img/placeholder/720x480" + file, small = s.baseUrl() + "/img/placeholder/180x120" + file;
            list.add(m("id", photo, "width", 720, "height", 480, "created_time", now(), "picture", small,
                    "images", Arrays.asList(m("width", 720, "height", 480, "source", big), m("width", 180, "height", 120, "source", small))));
        }
        photos.put(id, list);
        Map<String, Object> album = m("id", id, "name", name, "count", count, "created_time", now(), "updated_time", now());
        if (count > 0) {
            album.put("cover_photo", m("id", list.get(0).get("id"), "created_time", now()));
            album.put("picture", m("data", m("url", list.get(0).get("picture"))));
        }
        albums.computeIfAbsent(token, k -> new ArrayList<>()).add(album);
        return id;
    }

    /** The domain the SDK puts after "https://graph.": the user part of an authority at this listener. */
    String domain() throws Exception {
        if (https == null) {
            Path store = Files.createTempDirectory("graph").resolve("graph.p12");
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "graph",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=graph.facebook.com", "-ext", "san=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "graphpass").inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) { keys.load(in, "graphpass".toCharArray()); }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, "graphpass".toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", this::exchange);
            https.start();
        }
        return "facebook.com@127.0.0.1:" + https.getAddress().getPort();
    }

    void stop() { if (https != null) https.stop(0); }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, Object> body;
        synchronized (s) {
            Req r = new Req(s, ex);
            List<String> seg = new ArrayList<>(Arrays.asList(r.seg));
            if (!seg.isEmpty() && seg.get(0).matches("v[0-9.]+")) seg.remove(0);
            List<Map<String, Object>> mine = albums.get(r.p("access_token", ""));
            List<Map<String, Object>> list = seg.size() != 2 ? null : seg.equals(Arrays.asList("me", "albums")) ? mine
                    : seg.get(1).equals("photos") && mine != null && mine.stream().anyMatch(a -> a.get("id").equals(seg.get(0))) ? photos.get(seg.get(0)) : null;
            if (mine == null) {
                status = 400;
                body = m("error", m("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190));
            } else if (list == null) {
                status = 400;
                body = m("error", m("message", "Unknown path components: /" + String.join("/", seg), "type", "OAuthException", "code", 2500));
            } else {
                body = page(ex, r, list);
            }
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** limit items after the "after" cursor (an item id), each with only the asked fields; "next" while more remain. */
    private Map<String, Object> page(HttpExchange ex, Req r, List<Map<String, Object>> list) {
        int from = 0, limit = r.i("limit", 25);
        // The "after" cursor here is simply an item id, whereas Graph's cursors are opaque
        // strings; a cursor that matches no item starts the page at the first item.
        for (int i = 0; i < list.size(); i++) if (list.get(i).get("id").equals(r.p("after"))) from = i + 1;
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> item : list.subList(from, Math.min(list.size(), from + limit))) {
            Map<String, Object> out = new LinkedHashMap<>(item);
            // Without a fields parameter every stored field is returned, whereas Graph returns
            // only a small default set; nested field syntax such as images{source} is not parsed
            // here, so a field asked that way is dropped.
            if (r.p("fields") != null) out.keySet().retainAll(Arrays.asList((r.p("fields") + ",id").split(",")));
            data.add(out);
        }
        Map<String, Object> paging = new LinkedHashMap<>();
        if (!data.isEmpty()) {
            paging.put("cursors", m("before", data.get(0).get("id"), "after", data.get(data.size() - 1).get("id")));
            if (from + limit < list.size()) {
                // This next link carries only access_token, limit and after, so a later page loses
                // the asked fields; Graph's next links keep the original query.
                paging.put("next", "https://graph.facebook.com" + ex.getRequestURI().getRawPath() + "?access_token=" + r.p("access_token")
                        + "&limit=" + limit + "&after=" + data.get(data.size() - 1).get("id"));
            }
        }
        return m("data", data, "paging", paging);
    }
}
