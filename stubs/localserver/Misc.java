// Stands in for the app's backend, which can't be had here: notifications, device tokens and logs for the tests and the start.
package localserver;

import static localserver.LocalServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

/**
 * sms/* (the notification box: everyone's notices from the catalogue plus each member's own, read and
 * deleted per member or device), device/token, log/dump_error and event/activity.
 */
class Misc {
    private final LocalServer s;
    final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<String, Set<Integer>> opened = new HashMap<>(), deleted = new HashMap<>();
    final Map<Integer, Integer> clicks = new HashMap<>();
    final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    final List<Map<String, Object>> errors = new ArrayList<>();
    private int nextNotice = 1;

    Misc(LocalServer s) { this.s = s; }

    void register() {
        long t = System.currentTimeMillis() / 1000;
        for (JsonElement e : s.catalogue.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            Map<String, Object> notice = add(0, n.get("action").getAsString(), n.get("action_id").getAsString(), n.get("title").getAsString(), n.get("message").getAsString(), n.get("body").getAsString());
            notice.put("redirect_url", n.get("redirect_url").getAsString());
            notice.put("category", n.get("category").getAsString());
            notice.put("sent_at", t - 60L * nextNotice);
            if (n.has("expires_in_days")) notice.put("expired_at", t + 86_400L * n.get("expires_in_days").getAsLong());
        }
        s.on("sms/notifications", 'x', false, r -> okXml(xml(r, null)));
        s.on("sms/receive", 'x', true, r -> okXml(xml(r, r.rest(0))));
        s.on("sms/open", 'j', true, r -> one(r, opened));
        s.on("sms/click", 'j', true, r -> { one(r, opened); clicks.merge(Integer.parseInt(r.rest(0)), 1, Integer::sum); return ok(null); });
        s.on("sms/delete", 'j', true, r -> one(r, deleted));
        s.on("sms/multi_open", 'j', false, r -> { for (String id : r.p("ids", "").split(",")) if (!id.isEmpty()) mark(r, opened, id); return ok(null); });
        s.on("sms/multi_delete", 'j', false, r -> { for (String id : r.p("ids", "").split(",")) if (!id.isEmpty()) mark(r, deleted, id); return ok(null); });
        s.on("device/token", 'j', false, this::token);
        s.on("log/dump_error", 'j', false, r -> { errors.add(m("title", r.p("title", ""), "body", r.p("body", ""), "data", r.p("data", ""), "username", r.p("username", ""),
                "email_alarm", "1".equals(r.p("email_alarm")), "alert_alarm", "1".equals(r.p("alert_alarm")), "at", now())); return ok(null); });
        s.on("event/activity", 'j', false, r -> ok(new ArrayList<>()));
    }

    /** A member's own notice (owner 0 = everyone). */
    void notify(Members.User u, String action, String actionId, String title, String message) {
        add(u.id, action, actionId, title, message, message);
    }

    /** A notice for everyone. */
    void broadcast(String action, String actionId, String title, String message) {
        add(0, action, actionId, title, message, message);
    }

    private Map<String, Object> add(int owner, String action, String actionId, String title, String message, String body) {
        Map<String, Object> n = m("sms_user_id", nextNotice++, "action", action, "action_id", actionId, "title", title, "message", message, "body", body,
                "redirect_url", "", "permission", "public", "category", "notification", "sent_at", System.currentTimeMillis() / 1000, "owner", owner);
        notices.add(n);
        return n;
    }

    private boolean visible(Req r, Map<String, Object> n) {
        int owner = (int) n.get("owner");
        Members.User u = r.user();
        return (owner == 0 || (u != null && u.id == owner)) && !deleted.getOrDefault(r.viewer(), Collections.emptySet()).contains((int) n.get("sms_user_id"))
                && (!n.containsKey("expired_at") || (long) n.get("expired_at") > System.currentTimeMillis() / 1000);
    }

    private String xml(Req r, String actionId) {
        StringBuilder sb = new StringBuilder();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Map<String, Object> n = notices.get(i);
            if (!visible(r, n) || (actionId != null && !actionId.equals(n.get("action_id")))) continue;
            Map<String, Object> a = new LinkedHashMap<>(n);
            a.remove("owner");
            Object body = a.remove("body");
            a.put("opened", opened.getOrDefault(r.viewer(), Collections.emptySet()).contains((int) n.get("sms_user_id")) ? 1 : 0);
            sb.append(el("notification", a, esc(String.valueOf(body))));
        }
        return sb.toString();
    }

    Set<Integer> marked(String state) {
        Set<Integer> ids = new TreeSet<>();
        for (Set<Integer> v : (state.equals("open") ? opened : deleted).values()) ids.addAll(v);
        return ids;
    }

    private Reply one(Req r, Map<String, Set<Integer>> state) {
        if (!mark(r, state, r.rest(0))) throw new Fail("notification not found: " + r.rest(0));
        return ok(null);
    }

    /** Marks a visible notice read or deleted for this member or device; false when there is none. */
    private boolean mark(Req r, Map<String, Set<Integer>> state, String id) {
        for (Map<String, Object> n : notices) {
            if (String.valueOf(n.get("sms_user_id")).equals(id.trim()) && visible(r, n)) {
                state.computeIfAbsent(r.viewer(), k -> new HashSet<>()).add((int) n.get("sms_user_id"));
                return true;
            }
        }
        return false;
    }

    private Reply token(Req r) {
        if (empty(r.p("token"))) throw new Fail("missing token");
        Members.User u = r.user();
        devices.put(r.p("uuid", r.p("token")), m("os_type", r.p("os_type", ""), "os_version", r.p("os_version", ""), "os_lang", r.p("os_lang", ""), "os_region", r.p("os_region", ""),
                "device", r.p("device", ""), "token", r.p("token"), "referrer", r.p("referrer", ""), "user", u == null ? 0 : u.id, "at", now()));
        return ok(null);
    }
}
