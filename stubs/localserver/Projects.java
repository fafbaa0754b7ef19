// Stands in for the app's backend, which can't be had here: projects for the tests and the start.
package localserver;

import static localserver.LocalServer.*;

import java.util.*;

/**
 * project/*: drafts get a permalink, photos are uploaded against it (checked by MD5), finish makes the
 * project orderable, uploaddata keeps the preview pages, permissions are kept per project.
 */
class Projects {
    private static final List<String> PERMISSIONS = Arrays.asList("notlist", "public", "private", "editable");
    private final LocalServer s;
    final Map<String, Map<String, Object>> projects = new LinkedHashMap<>();
    final List<Map<String, Object>> logs = new ArrayList<>();
    private int nextPhoto = 1;

    Projects(LocalServer s) { this.s = s; }

    void register() {
        s.on("project/draft", 'x', false, this::draft);
        s.on("project/photos", 'j', false, this::photos);
        s.on("project/upload", 'd', false, this::upload);
        s.on("project/finish", 'j', false, this::finish);
        s.on("project/uploaddata", 'j', false, this::uploadData);
        s.on("project/log", 'j', false, r -> { logs.add(m("permalink", r.rest(0), "type", r.p("type", ""), "log", r.p("log", ""), "at", now())); return ok(null); });
        s.on("project/getpermission", 'j', false, r -> { Map<String, Object> p = mine(r, r.p("id")); return top("permission", p.get("permission"), "mode", p.get("mode")); });
        s.on("project/setpermission", 'j', false, this::setPermission);
        s.on("project/destroy", 'j', true, r -> { mine(r, r.rest(0)); projects.remove(r.rest(0)); return ok(null); });
    }

    private Reply draft(Req r) {
        String product = r.p("product_name");
        if (empty(product) || s.products.product(product) == null) throw new Fail("unknown product: " + product);
        String permalink = r.p("permalink");
        Map<String, Object> p = empty(permalink) ? null : projects.get(permalink);
        if (p != null) mine(r, permalink);
        else {
            if (empty(permalink)) do permalink = token(6); while (projects.containsKey(permalink));
            Members.User u = r.user();
            p = m("permalink", permalink, "product", Catalogue.canon(product), "owner", u == null ? 0 : u.id, "mode", "draft", "permission", "private",
                    "pages", 0, "photos", new ArrayList<Map<String, Object>>(), "previews", 0, "created_at", now());
            projects.put(permalink, p);
        }
        p.put("title", r.p("title", ""));
        p.put("xml", r.p("xml", ""));
        extras(r, p);
        return okXml(el("project", m("permalink", permalink), null));
    }

    /** Product extras (pages, start-month, binding, theme ...) sent with the draft or the finish. */
    private static void extras(Req r, Map<String, Object> p) {
        if (r.i("pages", -1) >= 0) p.put("pages", r.i("pages", 0));
        for (String k : new String[]{"start-month", "binding", "theme", "girdle"}) if (r.p(k) != null) p.put(k, r.p(k));
    }

    private Reply photos(Req r) {
        List<Object> out = new ArrayList<>();
        for (String permalink : r.p("permalink_list", "").split(",")) {
            Map<String, Object> p = projects.get(permalink);
            if (p == null) continue;
            List<Object> photos = new ArrayList<>();
            for (Map<String, Object> ph : photos(p)) photos.add(m("id", ph.get("id"), "hash", ph.get("hash"), "filesize", ph.get("filesize")));
            out.add(m("permalink", permalink, "mode", p.get("mode"), "photos", photos));
        }
        return ok(out);
    }

    private Reply upload(Req r) {
        Map<String, Object> p = mine(r, r.rest(0));
        byte[] file = r.files.get("file");
        String hash = r.p("expected_hash", "");
        if (file != null) {
            if (!hash.isEmpty() && !hash.equalsIgnoreCase(Catalogue.md5(file))) throw new Fail("the uploaded file does not match its hash");
            hash = Catalogue.md5(file);
        } else if (empty(r.p("url"))) throw new Fail("no file or url");
        // The legacy uploader reads XML; the ver2 photo picker posts format=json.
        boolean json = "json".equals(r.p("format"));
        for (Map<String, Object> ph : photos(p)) if (!hash.isEmpty() && hash.equalsIgnoreCase((String) ph.get("hash"))) return json ? ok(m("id", ph.get("id"))) : okXml(el("photo", m("id", ph.get("id")), null));
        String id = String.valueOf(nextPhoto++);
        photos(p).add(m("id", id, "hash", hash, "filesize", file == null ? 0 : file.length, "idx", r.i("idx", 0), "total", r.i("total", 0),
                "rotate", r.i("rotate", 0), "flip", "1".equals(r.p("flip")), "url", r.p("url", ""), "src", r.p("src", "luzern-android")));
        return json ? ok(m("id", id)) : okXml(el("photo", m("id", id), null));
    }

    private Reply finish(Req r) {
        Map<String, Object> p = mine(r, r.rest(0));
        if (empty(r.p("xml"))) throw new Fail("the project data is empty");
        p.put("xml", r.p("xml"));
        extras(r, p);
        if (!"published".equals(p.get("mode"))) p.put("mode", "finished");
        p.put("finished_at", now());
        return ok(null);
    }

    /** Preview pages come in chunks: start=1 opens a new set, start=0 adds to it. */
    private Reply uploadData(Req r) {
        Map<String, Object> p = mine(r, r.rest(0));
        String xml = r.p("xml", "");
        int pages = xml.split("<page ", -1).length - 1;
        p.put("previews", ("1".equals(r.p("start")) ? 0 : (int) p.get("previews")) + pages);
        return ok(m("pages", p.get("previews")));
    }

    private Reply setPermission(Req r) {
        Map<String, Object> p = mine(r, r.p("id"));
        if (!PERMISSIONS.contains(r.p("permission"))) throw new Fail("unknown permission: " + r.p("permission"));
        p.put("permission", r.p("permission"));
        return top("permission", p.get("permission"), "mode", p.get("mode"));
    }

    /** A project the caller may touch: its own, or one made while signed out. */
    Map<String, Object> mine(Req r, String permalink) {
        Map<String, Object> p = permalink == null ? null : projects.get(permalink);
        if (p == null) throw new Fail("project not found: " + permalink);
        Members.User u = r.user();
        if ((int) p.get("owner") != 0 && (u == null || u.id != (int) p.get("owner"))) throw new Fail("this project belongs to another member");
        return p;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> photos(Map<String, Object> p) { return (List<Map<String, Object>>) p.get("photos"); }

    private static Reply top(Object... kv) {
        Map<String, Object> body = m("code", 1, "msg", "", "errmsg", "", "exception", "");
        body.putAll(m(kv));
        return raw(body);
    }
}
