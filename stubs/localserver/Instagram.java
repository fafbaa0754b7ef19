// Stands in for Instagram's OAuth (api.instagram.com) and Basic Display API (graph.instagram.com), which can't be reached here: a test account's media, for the tests.
package localserver;

import static localserver.LocalServer.*;

import java.util.*;

/**
 * Under /instagram: oauth/authorize (the account signed in on the login page has allowed the app,
 * so it goes straight back to redirect_uri with a one-time code), oauth/access_token (code → a new
 * token), me/media (ids, limit/after paging) and {media id} (the asked fields) for the token's
 * account; media point at the server's placeholder images.
 */
class Instagram {
    private final LocalServer s;
    private final Map<String, List<Map<String, Object>>> media = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
    private String signedIn;
    private int nextId = 17000;

    Instagram(LocalServer s) { this.s = s; }

    void register() { s.on("instagram", 'j', true, this::handle); }

    void addAccount(String username, int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(m("id", String.valueOf(nextId++), "media_type", "IMAGE", "media_url", s.baseUrl() + "/img/placeholder/640x640/" + username + "-" + i,
                    "username", username, "timestamp", now()));
        }
        media.put(username, list);
        signedIn = username;
    }

    private Reply handle(Req r) {
        String path = String.join("/", r.rest);
        if (path.equals("oauth/authorize")) {
            if (signedIn == null) return page("Instagram", "<p>Log in</p>");
            String code = token(16);
            codes.put(code, signedIn);
            return redirect(r.p("redirect_uri") + "?code=" + code + "#_");
        }
        if (path.equals("oauth/access_token")) {
            String user = codes.remove(r.p("code", ""));
            if (user == null || empty(r.p("client_id")) || empty(r.p("client_secret"))) return error("Invalid authorization code", 400);
            String token = "IG" + token(24);
            tokens.put(token, user);
            return raw(m("access_token", token, "user_id", user));
        }
        String user = tokens.get(r.p("access_token", ""));
        if (user == null) return error("Invalid OAuth access token.", 190);
        List<Map<String, Object>> mine = media.get(user);
        if (path.equals("me/media")) {
            int from = 0, limit = r.i("limit", 25);
            for (int i = 0; i < mine.size(); i++) if (mine.get(i).get("id").equals(r.p("after"))) from = i + 1;
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> item : mine.subList(from, Math.min(mine.size(), from + limit))) data.add(m("id", item.get("id")));
            Map<String, Object> paging = new LinkedHashMap<>();
            if (from + limit < mine.size()) {
                paging.put("next", s.baseUrl() + "/instagram/me/media?fields=id&access_token=" + r.p("access_token") + "&limit=" + limit
                        + "&after=" + data.get(data.size() - 1).get("id"));
            }
            return raw(m("data", data, "paging", paging));
        }
        for (Map<String, Object> item : mine) {
            if (item.get("id").equals(path)) {
                Map<String, Object> out = new LinkedHashMap<>(item);
                out.keySet().retainAll(Arrays.asList((r.p("fields", "") + ",id").split(",")));
                return raw(out);
            }
        }
        return error("Unsupported get request.", 100);
    }

    private static Reply error(String message, int code) {
        Reply reply = raw(m("error", m("message", message, "type", "OAuthException", "code", code)));
        reply.status = 400;
        return reply;
    }
}
