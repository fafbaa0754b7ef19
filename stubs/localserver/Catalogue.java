// Stands in for the app's backend, which can't be had here: the catalogue, images and text tools for the tests and the start.
package localserver;

import static localserver.LocalServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Products, prices, backgrounds, config, version check, news and promos from the catalogue file;
 * the editor's product data; theme and placeholder images; the editor's text images and text checks.
 */
class Catalogue {
    private static final String[] THEME_IMAGES = {"backcover", "cover", "inside", "inside_down", "inside_up"};
    private final LocalServer s;
    private final Map<String, byte[]> images = new HashMap<>();

    Catalogue(LocalServer s) { this.s = s; }

    void register() {
        s.on("product/info", 'x', true, r -> r.rest.length > 0 ? page("Product " + r.rest(0), "<p>" + esc(title(r.rest(0))) + "</p>") : okXml(productsXml()));
        s.on("accessory/info", 'x', true, r -> page("Accessory " + r.rest(0), "<p>" + esc(title(r.rest(0))) + "</p>"));
        s.on("product/prices", 'x', true, r -> okXml(pricesXml()));
        s.on("product/backgrounds", 'j', true, this::backgrounds);
        s.on("product/theme", 'j', false, r -> ok(editor("themes", r.p("product"), new JsonArray())));
        s.on("product/layouts", 'j', false, r -> isCard(r) ? card(r) : ok(editor("layouts", r.rest(0), com.google.gson.JsonParser.parseString("{\"layouts\": {}, \"styles\": {}}"))));
        s.on("product/themes", 'j', false, this::card);
        s.on("product/styles", 'j', false, this::card);
        s.on("product/templates", 'j', false, this::card);
        s.on("product/settings", 'j', false, r -> ok(editor("settings", r.p("product_name"), new JsonObject())));
        s.on("product/sticker", 'j', false, r -> ok(editor("stickers", r.p("product"), new JsonObject())));
        s.on("product/template", 'j', false, this::template);
        s.on("config/app", 'j', false, r -> ok(s.catalogue.get("config")));
        s.on("alert/version_checker_v2", 'j', true, this::version);
        s.on("alert/news", 'x', true, r -> okXml(newsXml()));
        s.on("alert/promo", 'j', false, r -> ok(s.catalogue.get("promos")));
        s.on("img/themes", 'j', true, this::themeImage);
        s.on("img/appearances", 'j', true, r -> r.p("hash") != null ? hashReply(image("appearance " + r.rest(0), 300, 300), r.p("hash")) : png(image("appearance " + r.rest(0), 300, 300)));
        s.on("img/placeholder", 'j', true, this::placeholder);
        s.on("project/check_text", 'j', false, this::checkText);
        s.on("project/checkLostFont", 'j', false, r -> { String lost = unprintable(r.p("str", ""), true); if (!lost.isEmpty()) throw new Fail("these characters cannot be printed: " + lost); return ok(null); });
        s.on("api/font", 'j', true, this::textImage);
        s.on("editor2/api", 'j', false, this::batchCheckText);
    }

    // ---- catalogue ----

    /** Every product and accessory, nested ones included. */
    List<JsonObject> allProducts() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.catalogue.getAsJsonArray("products")) {
            out.add(e.getAsJsonObject());
            if (e.getAsJsonObject().has("accessories")) for (JsonElement a : e.getAsJsonObject().getAsJsonArray("accessories")) out.add(a.getAsJsonObject());
            if (e.getAsJsonObject().has("products")) for (JsonElement a : e.getAsJsonObject().getAsJsonArray("products")) out.add(a.getAsJsonObject());
        }
        return out;
    }

    JsonObject product(String name) {
        for (JsonObject p : allProducts()) if (p.get("name").getAsString().equals(canon(name))) return p;
        return null;
    }

    String title(String name) {
        JsonObject p = product(name);
        return p == null ? name : p.get("title").getAsString();
    }

    /** The server's own product names that the client renames. */
    static String canon(String name) { return "layflat-squarebook".equals(name) ? "squarebook" : name; }

    private String productsXml() {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : s.catalogue.getAsJsonArray("products")) sb.append(productXml("product", e.getAsJsonObject()));
        return sb.toString();
    }

    /** Plain values become attributes; introductions and attributes come before nested accessories and products. */
    private String productXml(String tag, JsonObject p) {
        StringBuilder inner = new StringBuilder();
        if (p.has("introductions")) for (JsonElement i : p.getAsJsonArray("introductions")) inner.append(el("introduction", attrs(i.getAsJsonObject()), null));
        if (p.has("attributes")) {
            for (JsonElement a : p.getAsJsonArray("attributes")) {
                StringBuilder options = new StringBuilder();
                for (JsonElement o : a.getAsJsonObject().getAsJsonArray("options")) options.append(el("option", attrs(o.getAsJsonObject()), null));
                inner.append(el("attribute", attrs(a.getAsJsonObject()), options.toString()));
            }
        }
        if (p.has("accessories")) for (JsonElement a : p.getAsJsonArray("accessories")) inner.append(productXml("accessory", a.getAsJsonObject()));
        // A series (product_type -1) holds its products, which the client lists under it.
        if (p.has("products")) for (JsonElement a : p.getAsJsonArray("products")) inner.append(productXml("product", a.getAsJsonObject()));
        return el(tag, attrs(p), inner.toString());
    }

    private static Map<String, String> attrs(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonPrimitive()) m.put(e.getKey(), e.getValue().getAsString());
        return m;
    }

    private String pricesXml() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : s.catalogue.getAsJsonObject("prices").entrySet()) {
            StringBuilder rows = new StringBuilder();
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.append(el("price", attrs(row.getAsJsonObject()), null));
            sb.append(el("product", m("name", e.getKey()), rows.toString()));
        }
        return sb.toString();
    }

    private Reply backgrounds(Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        JsonObject all = s.catalogue.getAsJsonObject("backgrounds");
        for (String key : r.rest(0).split(",")) {
            if (!all.has(key)) throw new Fail("unknown background set: " + key);
            data.put(key, all.get(key));
        }
        return ok(data);
    }

    private Object editor(String section, String product, JsonElement none) {
        if (empty(product) || product(product) == null) throw new Fail("unknown product: " + product);
        JsonObject sec = s.catalogue.getAsJsonObject("editor").getAsJsonObject(section);
        return sec != null && sec.has(canon(product)) ? sec.get(canon(product)) : none;
    }

    private Reply template(Req r) {
        JsonElement all = (JsonElement) editor("templates", r.p("product"), new JsonObject());
        String ids = r.p("id", "");
        List<Object> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.isEmpty()) continue;
            if (!all.getAsJsonObject().has(id)) throw new Fail("template not found: " + id);
            found.add(all.getAsJsonObject().get(id));
        }
        if (found.isEmpty()) throw new Fail("no template id");
        return ok(ids.contains(",") ? found : found.get(0));
    }

    private static boolean isCard(Req r) { return "greeting-folded-card".equals(r.rest(0)); }

    /** Greeting-card data, read by ProductDataLoader: data.{product} and data.categories.{product}. */
    private Reply card(Req r) {
        String section = r.seg[1];
        if (!isCard(r)) throw new Fail("unknown product: " + r.rest(0));
        JsonObject card = s.catalogue.getAsJsonObject("editor").getAsJsonObject("card");
        return ok(m("greeting-folded-card", card.has(section) ? card.get(section) : new JsonObject(), "categories", m("greeting-folded-card", card.get("categories"))));
    }

    /** alert_type 2 = must update (below min), 1 = may update (below latest), 0 = up to date. */
    private Reply version(Req r) {
        JsonObject v = s.catalogue.getAsJsonObject("version");
        String have = r.p("appver", "0");
        int type = older(have, v.get("min").getAsString()) ? 2 : older(have, v.get("latest").getAsString()) ? 1 : 0;
        return ok(m("alert_type", type, "alert_title", type == 0 ? "" : v.get("title").getAsString(), "alert_message", type == 0 ? "" : v.get("message").getAsString(),
                "alert_image", type == 0 ? "" : v.get("image").getAsString(), "latest_ver", v.get("latest").getAsString()));
    }

    static boolean older(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    void addNews(String id, String group, String type, String image, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("group", group);
        n.addProperty("type", type);
        n.addProperty("image", image.replace("{base}", s.baseUrl()));
        n.addProperty("message", message);
        s.catalogue.getAsJsonArray("news").add(n);
    }

    private String newsXml() {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : s.catalogue.getAsJsonArray("news")) {
            Map<String, String> a = attrs(e.getAsJsonObject());
            String message = a.remove("message");
            sb.append(el("alert", a, esc(message)));
        }
        return sb.toString();
    }

    // ---- images ----

    /** GET ?type= gives the image; GET ?check=type&hash= and POST check=all&hash= compare hashes. */
    private Reply themeImage(Req r) {
        String id = r.rest(0);
        if (r.p("type") != null) return png(themePng(id, r.p("type")));
        if ("all".equals(r.p("check"))) {
            // The app's signature: a hash of the MD5s of the theme's images in file-name order.
            StringBuilder sig = new StringBuilder();
            for (String t : THEME_IMAGES) sig.append(md5(themePng(id, t)));
            return hashReply(sig.toString().getBytes(), r.p("hash"));
        }
        return hashReply(themePng(id, r.p("check", "")), r.p("hash"));
    }

    private byte[] themePng(String id, String type) {
        if (!Arrays.asList(THEME_IMAGES).contains(type)) throw new Fail("unknown image type: " + type);
        return image("theme " + id + " " + type, 360, 500);
    }

    private static Reply hashReply(byte[] content, String hash) {
        return md5(content).equalsIgnoreCase(hash == null ? "" : hash) ? ok(null) : fail("hash mismatch");
    }

    /** /img/placeholder/{w}x{h}/{label}: a plain image of that size. */
    private Reply placeholder(Req r) {
        String[] wh = r.rest(0).split("x");
        try {
            return png(image(r.rest.length > 1 ? String.join(" ", Arrays.copyOfRange(r.rest, 1, r.rest.length)).replaceFirst("\\.png$", "") : "", Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new Fail("size must be WIDTHxHEIGHT");
        }
    }

    /** A plain image: a colour from the label, the label written on it. Same label and size, same bytes. */
    byte[] image(String label, int w, int h) {
        return images.computeIfAbsent(label + "@" + w + "x" + h, k -> {
            BufferedImage img = new BufferedImage(clamp(w), clamp(h), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((label.hashCode() & 0xffff) / 65535f, 0.25f, 0.95f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            try {
                g.setColor(Color.DARK_GRAY);
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, Math.min(img.getWidth(), img.getHeight()) / 10)));
                FontMetrics fm = g.getFontMetrics();
                g.drawString(label, (img.getWidth() - fm.stringWidth(label)) / 2, (img.getHeight() + fm.getAscent()) / 2);
            } catch (Throwable noFonts) {
                // A host without fonts still gets the plain colour.
            }
            g.dispose();
            return encode(img);
        });
    }

    private static int clamp(int v) { return Math.max(1, Math.min(v, 4000)); }

    private static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- text ----

    /**
     * The editor's text image (TextFrameUrls): the text drawn in the frame's size, font, colour and
     * alignment. width, height and leading are pixels at 150 dpi and size is in points (1/72 inch);
     * all are drawn times scale and m_scale, so the image has the pixel size the app shows the frame
     * at (m_scale = the app's ratio / 2 / those pixels per frame unit).
     */
    private Reply textImage(Req r) {
        float k = f(r, "scale", 1) * f(r, "m_scale", 1);
        int w = clamp((int) Math.ceil(f(r, "width", 100) * k)), h = clamp((int) Math.ceil(f(r, "height", 100) * k));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        try {
            g.setColor(new Color((int) f(r, "color", 0)));
            g.setFont(new Font(r.p("font", Font.SANS_SERIF), Font.PLAIN, Math.max(1, Math.round(f(r, "size", 12) / 72 * 150 * k))));
            FontMetrics fm = g.getFontMetrics();
            int y = fm.getAscent();
            for (String line : wrap(r.p("text", ""), w, fm)) {
                int x = "center".equals(r.p("align")) ? (w - fm.stringWidth(line)) / 2 : "right".equals(r.p("align")) ? w - fm.stringWidth(line) : 0;
                g.drawString(line, x, y);
                y += fm.getAscent() + fm.getDescent() + Math.round(f(r, "leading", 0) * k);
            }
        } catch (Throwable noFonts) {
            // A host without fonts still gets an image of the asked size.
        }
        g.dispose();
        return png(encode(img));
    }

    private static List<String> wrap(String text, int width, FontMetrics fm) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (int cp : para.codePoints().toArray()) {
                if (line.length() > 0 && fm.stringWidth(line.toString() + new String(Character.toChars(cp))) > width) {
                    // Latin text breaks after its last space; other text anywhere.
                    int cut = cp == ' ' ? line.length() : line.lastIndexOf(" ") + 1;
                    if (cut <= 0) cut = line.length();
                    lines.add(line.substring(0, cut).trim());
                    line.delete(0, cut);
                    if (cp == ' ') continue;
                }
                line.appendCodePoint(cp);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    private static float f(Req r, String name, float def) {
        try { return Float.parseFloat(r.p(name)); } catch (Exception e) { return def; }
    }

    /**
     * One frame's check: result = the text that fits, isOverflow y/n, glyphs = characters that can't
     * be printed. The frame and leading are in mm, the font size in points, as the text image has them.
     */
    static Map<String, Object> check(String text, float width, float height, float leading, float fontSize, boolean noEmoji) {
        // Full-width characters take the font size, others about half of it.
        fontSize = fontSize * 25.4f / 72;
        float lineHeight = fontSize + Math.max(0, leading), x = 0, y = lineHeight;
        int end = 0;
        boolean overflow = false;
        for (int i = 0; i < text.length() && !overflow; ) {
            int cp = text.codePointAt(i);
            float cw = cp == '\n' ? 0 : cp < 0x1100 ? fontSize * 0.55f : fontSize;
            if (cp == '\n' || (x > 0 && x + cw > width)) {
                x = 0;
                y += lineHeight;
            }
            if (y > height + 0.01f) overflow = true;
            else {
                x += cw;
                i += Character.charCount(cp);
                end = i;
            }
        }
        return m("result", text.substring(0, end), "isOverflow", overflow ? "y" : "n", "glyphs", unprintable(text, noEmoji));
    }

    private Reply checkText(Req r) {
        Map<String, Object> c = check(r.p("text", ""), f(r, "width", 0), f(r, "height", 0), f(r, "leading", 0), f(r, "fontSize", 12), "1".equals(r.p("disableEmoji")));
        Map<String, Object> body = m("code", 1, "msg", "", "errmsg", "", "exception", "");
        body.putAll(c);
        return raw(body);
    }

    /** The editor's batch check: src[i][...] in, {"i": "{result,isOverflow,glyphs}"} out. */
    private Reply batchCheckText(Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : r.params.keySet()) {
            if (!key.startsWith("src[") || !key.endsWith("][text]")) continue;
            String idx = key.substring(4, key.length() - 7);
            Map<String, String> g = r.group("src[" + idx + "]");
            out.put(idx, GSON.toJson(check(g.get("text"), num(g.get("width")), num(g.get("height")), num(g.get("leading")), num(g.get("fontSize")), true)));
        }
        return raw(out);
    }

    private static float num(String s) {
        try { return Float.parseFloat(s); } catch (Exception e) { return 0; }
    }

    /** Characters no print font has: undefined, control, private-use, and (unless allowed) emoji. */
    static String unprintable(String text, boolean noEmoji) {
        StringBuilder sb = new StringBuilder();
        text.codePoints().forEach(cp -> {
            boolean emoji = cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D;
            boolean bad = !Character.isDefined(cp) || (Character.isISOControl(cp) && cp != '\n' && cp != '\r' && cp != '\t')
                    || Character.getType(cp) == Character.PRIVATE_USE || Character.getType(cp) == Character.SURROGATE || (noEmoji && emoji);
            if (bad && sb.indexOf(new String(Character.toChars(cp))) < 0) sb.appendCodePoint(cp);
        });
        return sb.toString();
    }
}
