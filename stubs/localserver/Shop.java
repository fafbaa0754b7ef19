// Stands in for the app's backend, which can't be had here: cart, checkout, orders and coupons for the tests and the start.
package localserver;

import static localserver.LocalServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

/**
 * cart/*, order/*, coupon/all and bonus/*. Prices come from the catalogue's price rows (the same
 * tiers the client keeps: lowest row whose quantity, pages and options fit), shipping and express
 * fees from its shipping section, discounts from its coupons.
 */
class Shop {
    private static final String[] ADDRESS_FIELDS = {"id", "name", "phone", "country", "city", "area", "postcode", "address", "type", "cvs_type", "cvs_name", "cvs_code", "cvs_type_title"};
    private final LocalServer s;
    private final Map<Integer, Map<String, Object>> lastShipping = new HashMap<>();
    private int nextLine = 1, nextAddress = 1, nextOrder = 10001, nextUserCoupon = 1;

    Shop(LocalServer s) { this.s = s; }

    void register() {
        s.on("cart/clear", 'j', true, r -> { Members.User u = r.needUser(); u.cart.clear(); u.cartCoupon = null; return ok(null); });
        s.on("cart/add", 'j', false, this::add);
        s.on("cart/applycoupon", 'j', false, this::applyCoupon);
        s.on("cart/calculate_price", 'x', false, this::calculatePrice);
        s.on("cart/checkout_v2", 'j', false, this::checkout);
        s.on("cart/address", 'j', false, r -> r.group("address").isEmpty() ? addresses(r) : saveAddress(r));
        s.on("cart/addAddress", 'j', false, this::saveAddress);
        s.on("cart/data", 'j', false, this::checkoutInfo);
        s.on("cart/cvs_map", 'j', true, this::cvsMap);
        s.on("order/history", 'j', false, this::history);
        s.on("order/info_v2", 'j', false, r -> ok(order(r.needUser(), r.p("order_id"))));
        s.on("order/cancel_v2", 'j', false, this::cancel);
        s.on("order/pay", 'j', true, this::pay);
        s.on("order/paydone", 'j', true, r -> page("Payment", "<p>" + esc(r.p("status", "")) + " " + esc(r.p("msg", "")) + "</p>"));
        s.on("coupon/all", 'x', true, this::couponsXml);
        s.on("bonus/coupons", 'j', false, r -> ok(userCoupons(r.needUser())));
        s.on("bonus/get", 'j', true, r -> r.get ? page("Coupon " + r.rest(0), "<p>" + esc(r.rest(0)) + "</p>") : ok(bonusView(r.user(), bonus(r.p("code"), "code"))));
        s.on("bonus/do_get", 'j', false, this::claim);
    }

    // ---- cart ----

    private Reply add(Req r) {
        Members.User u = r.needUser();
        String item = r.rest(0);
        boolean accessory = "accessories".equals(r.p("t"));
        if (accessory ? s.products.product(item) == null : !s.projects.projects.containsKey(item)) throw new Fail((accessory ? "product" : "project") + " not found: " + item);
        if (!accessory) s.projects.mine(r, item);
        int q = r.i("q", 0);
        if (q < 1) throw new Fail("quantity must be at least 1");
        String parent = r.p("subobj_id");
        if (!empty(parent) && u.cart.stream().noneMatch(l -> parent.equals(l.get("order_line_id")))) throw new Fail("the item this belongs to is not in the cart");
        String id = String.valueOf(nextLine++);
        u.cart.add(m("order_line_id", id, "item", item, "accessory", accessory, "q", q, "subobj_id", empty(parent) ? "" : parent, "opts", r.group("attribute"),
                "addr", r.group("addr"), "shipping_method", r.p("shipping_method", ""), "shipping_vendor", r.p("shipping_vendor", "")));
        return ok(m("order_line_id", id));
    }

    private Reply applyCoupon(Req r) {
        Members.User u = r.needUser();
        if (u.cart.isEmpty()) throw new Fail("your cart is empty");
        Map<String, Object> q = quote(u, cartLines(u), r.p("code"), null, null);
        u.cartCoupon = (String) q.get("coupon_code");
        return ok(m("coupon_title", q.get("coupon_title"), "discount", num((double) q.get("discount"))));
    }

    /** list / accessories: "code,q[,attr:opt|attr:opt]," repeated; the code is a permalink or an accessory. */
    private Reply calculatePrice(Req r) {
        List<Map<String, Object>> lines = new ArrayList<>();
        parseList(r.p("list", ""), false, lines);
        parseList(r.p("accessories", ""), true, lines);
        if (lines.isEmpty()) throw new Fail("0100", "nothing to price", "");
        Map<String, String> address = r.group("address");
        if (!address.isEmpty()) checkAddress(address);
        Map<String, Object> q = quote(r.user(), lines, r.p("coupon_code"), r.p("shipping_method"), r.p("dexpress"));
        StringBuilder x = new StringBuilder(el("price", m("total_amount", num((double) q.get("total")), "final_amount", num((double) q.get("final")),
                "shipping_amount", num((double) q.get("shipping")), "subtotal_amount", num((double) q.get("subtotal")), "coupon_title", q.get("coupon_title"),
                "currency", shipping().get("currency").getAsString(), "dexpress_amount", num((double) q.get("dexpress_amount")), "dexpress_title", q.get("dexpress_title"),
                "o_subtotal_amount", num((double) q.get("o_subtotal"))), null));
        for (Map<String, Object> l : lines) {
            StringBuilder attrs = new StringBuilder();
            for (Object a : (List<?>) l.get("object_attribute_values")) {
                Map<?, ?> at = (Map<?, ?>) a;
                attrs.append(el("attribute", m("name", at.get("attribute_name"), "value_name", at.get("value_name"), "value_title", at.get("value_title"), "title", at.get("attribute_title")), null));
            }
            x.append(el("product", m("permalink", l.get("permalink"), "title", l.get("product"), "name", l.get("product"), "quantity", l.get("quantity"),
                    "o_unit_price", num((double) l.get("o_unit_price")), "unit_price", num((double) l.get("unit_price"))), attrs.toString()));
        }
        if (!((String) q.get("coupon_description")).isEmpty()) x.append("<information>").append(esc((String) q.get("coupon_description"))).append("</information>");
        return okXml(x.toString());
    }

    private void parseList(String list, boolean accessory, List<Map<String, Object>> lines) {
        String[] t = list.split(",");
        for (int i = 0; i + 1 < t.length; i += 2) {
            String code = t[i].trim();
            int q;
            try { q = Integer.parseInt(t[i + 1].trim()); } catch (NumberFormatException e) { throw new Fail("bad quantity in list: " + t[i + 1]); }
            Map<String, String> opts = new LinkedHashMap<>();
            if (i + 2 < t.length && t[i + 2].contains(":")) {
                for (String o : t[i + 2].split("\\|")) opts.put(o.substring(0, o.indexOf(':')), o.substring(o.indexOf(':') + 1));
                i++;
            }
            lines.add(line(code, accessory, q, opts));
        }
    }

    /** The cart's lines as priced lines. */
    private List<Map<String, Object>> cartLines(Members.User u) {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> c : u.cart) {
            @SuppressWarnings("unchecked") Map<String, String> opts = (Map<String, String>) c.get("opts");
            Map<String, Object> l = line((String) c.get("item"), (boolean) c.get("accessory"), (int) c.get("q"), opts);
            l.put("id", c.get("order_line_id"));
            l.put("subobj_id", c.get("subobj_id"));
            lines.add(l);
        }
        return lines;
    }

    /** One priced line in the order-line shape the client reads. */
    private Map<String, Object> line(String item, boolean accessory, int q, Map<String, String> opts) {
        Map<String, Object> project = accessory ? null : s.projects.projects.get(item);
        if (!accessory && project == null) throw new Fail("0100", "project not found: " + item, "");
        String product = accessory ? item : (String) project.get("product");
        JsonObject p = s.products.product(product);
        if (p == null) throw new Fail("product not found: " + product);
        int pages = accessory ? 1 : (int) project.get("pages");
        boolean print = contains(s.catalogue.getAsJsonArray("photoprint_products"), product);
        JsonArray rows = s.catalogue.getAsJsonObject("prices").getAsJsonArray(product);
        double unit, base;
        if (rows == null || rows.size() == 0) unit = base = p.get("price").getAsDouble();
        else {
            unit = tier(rows, q, pages, opts, print);
            base = tier(rows, 1, pages, opts, print);
        }
        if (Double.isNaN(unit)) throw new Fail("no price for " + product + " with " + pages + " pages");
        int mult = print ? q * Math.max(pages, 1) : q;
        List<Object> attributes = new ArrayList<>();
        for (Map.Entry<String, String> o : opts.entrySet()) {
            String[] t = optionTitles(p, o.getKey(), o.getValue());
            attributes.add(m("attribute_name", o.getKey(), "attribute_title", t[0], "value_name", o.getValue(), "value_title", t[1]));
        }
        return m("id", "", "subobj_id", "", "product_type", accessory ? "1" : "0", "product", product, "product_title", p.get("title").getAsString(), "quantity", q,
                "unit_price", unit, "total_amount", unit * mult, "o_unit_price", base, "o_total", base * mult, "cover", s.baseUrl() + "/img/placeholder/300x300/" + product + ".png",
                "project_pages_count", pages, "project_title", project == null ? "" : project.get("title"), "permalink", accessory ? "" : item, "object_attribute_values", attributes);
    }

    /** The lowest row the quantity reaches, on the line's page count (prints: any row at or under it), whose options agree. */
    private static double tier(JsonArray rows, int q, int pages, Map<String, String> opts, boolean print) {
        int target = -1;
        for (JsonElement e : rows) {
            int rp = e.getAsJsonObject().has("pages") ? e.getAsJsonObject().get("pages").getAsInt() : 0;
            if (rp <= pages && rp > target) target = rp;
        }
        double min = Double.NaN;
        rows:
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            int rp = row.has("pages") ? row.get("pages").getAsInt() : 0, rq = row.has("quantity") ? row.get("quantity").getAsInt() : 1;
            if (q < rq || (print ? rp > pages : rp != target)) continue;
            for (Map.Entry<String, JsonElement> k : row.entrySet()) {
                if (Arrays.asList("quantity", "pages", "price").contains(k.getKey())) continue;
                if (opts.containsKey(k.getKey()) && !opts.get(k.getKey()).equals(k.getValue().getAsString())) continue rows;
            }
            double price = row.get("price").getAsDouble();
            if (Double.isNaN(min) || price < min) min = price;
        }
        return min;
    }

    private static String[] optionTitles(JsonObject p, String attr, String opt) {
        if (p.has("attributes")) {
            for (JsonElement a : p.getAsJsonArray("attributes")) {
                if (!a.getAsJsonObject().get("name").getAsString().equals(attr)) continue;
                for (JsonElement o : a.getAsJsonObject().getAsJsonArray("options")) {
                    if (o.getAsJsonObject().get("name").getAsString().equals(opt)) return new String[]{a.getAsJsonObject().get("title").getAsString(), o.getAsJsonObject().get("title").getAsString()};
                }
                throw new Fail("unknown option " + attr + ":" + opt);
            }
        }
        throw new Fail("unknown attribute " + attr);
    }

    /** Totals: subtotal + shipping (free over the threshold) + express, less the coupon. */
    private Map<String, Object> quote(Members.User u, List<Map<String, Object>> lines, String coupon, String method, String dexpress) {
        double subtotal = 0, oSubtotal = 0;
        for (Map<String, Object> l : lines) {
            subtotal += (double) l.get("total_amount");
            oSubtotal += (double) l.get("o_total");
        }
        JsonObject ship = shipping();
        JsonObject fees = ship.getAsJsonObject("fees");
        if (!empty(method) && !fees.has(method)) throw new Fail("unknown shipping method: " + method);
        double fee = subtotal >= ship.get("free_over").getAsDouble() ? 0 : fees.get(empty(method) ? fees.keySet().iterator().next() : method).getAsDouble();
        double dexAmount = 0;
        String dexTitle = "";
        if (!empty(dexpress)) {
            JsonObject d = dexpress(dexpress);
            dexAmount = d.get("amount").getAsDouble();
            dexTitle = d.get("title").getAsString();
        }
        Map<String, Object> q = m("lines", lines, "subtotal", subtotal, "o_subtotal", oSubtotal, "shipping", fee, "dexpress_amount", dexAmount, "dexpress_title", dexTitle,
                "coupon_code", null, "coupon_id", "", "coupon_title", "", "coupon_description", "", "discount", 0.0);
        if (!empty(coupon)) {
            JsonObject c = usableCoupon(u, coupon, subtotal);
            double discount = c.get("percent").getAsDouble() > 0 ? Math.round(subtotal * c.get("percent").getAsDouble() / 100) : Math.min(c.get("discount").getAsDouble(), subtotal);
            q.putAll(m("coupon_code", c.get("code").getAsString(), "coupon_id", c.get("id").getAsString(), "coupon_title", c.get("title").getAsString(),
                    "coupon_description", c.get("description").getAsString(), "discount", discount));
        }
        double total = subtotal + fee + dexAmount;
        q.put("total", total);
        q.put("final", Math.max(0, total - (double) q.get("discount")));
        return q;
    }

    private JsonObject dexpress(String value) {
        for (JsonElement e : shipping().getAsJsonArray("dexpress")) if (e.getAsJsonObject().get("value").getAsString().equals(value)) return e.getAsJsonObject();
        throw new Fail("unknown express option: " + value);
    }

    private Reply checkout(Req r) {
        Members.User u = r.needUser();
        if (u.cart.isEmpty()) throw new Fail("your cart is empty");
        Map<String, Object> first = u.cart.get(0);
        String method = r.p("shipping_method", (String) first.get("shipping_method"));
        Map<String, Object> q = quote(u, cartLines(u), u.cartCoupon, method, r.p("dexpress"));
        @SuppressWarnings("unchecked") Map<String, String> shipTo = address(u, r.group("shipping_address"), (Map<String, String>) first.get("addr"));
        Map<String, String> billTo = address(u, r.group("billing_address"), shipTo);
        remember(u, r, "shipping_address", "default_shipping_address");
        remember(u, r, "billing_address", "default_billing_address");
        String vendor = r.p("shipping_vendor", (String) first.get("shipping_vendor"));
        String method2 = empty(method) ? shipping().getAsJsonObject("fees").keySet().iterator().next() : method;
        long day = 86_400_000L, nowMs = System.currentTimeMillis();
        int working = 0;
        @SuppressWarnings("unchecked") List<Map<String, Object>> lines = (List<Map<String, Object>>) q.get("lines");
        for (Map<String, Object> l : lines) {
            JsonObject p = s.products.product((String) l.get("product"));
            working = Math.max(working, p.has("working_days") ? p.get("working_days").getAsInt() : 3);
            l.remove("o_total");
            for (String k : new String[]{"unit_price", "total_amount", "o_unit_price"}) l.put(k, num((double) l.get(k)));
        }
        if (!empty(r.p("dexpress"))) working = dexpress(r.p("dexpress")).get("days").getAsInt();
        String id = String.valueOf(nextOrder++);
        String shipped = time(nowMs + working * day).substring(0, 10), received = time(nowMs + (working + 2) * day).substring(0, 10);
        Map<String, Object> pack = m("status", "topay", "status_title", statusTitle("topay"), "total_amount", num((double) q.get("total")),
                "dexpress_title", q.get("dexpress_title"), "dexpress_amount", num((double) q.get("dexpress_amount")), "shipping_amount", num((double) q.get("shipping")),
                "shipping_method", method2, "shipping_method_title", methodTitle(method2), "shipping_vendor", vendor, "shipping_trackingno", "", "est_shipped_at", shipped,
                "shipping_at", "", "shipped_at", "", "shipping_name", shipTo.get("name"), "shipping_phone", shipTo.get("phone"), "shipping_address", oneLine(shipTo), "order_lines", lines);
        Map<String, Object> order = m("gmt", "+08:00", "id", id, "user_id", String.valueOf(u.id), "shipped_at", "", "est_shipped_at", shipped, "est_received_at", received,
                "status", "topay", "status_title", statusTitle("topay"), "canceled", 0, "shipped", 0, "paid", 0, "received", 0, "created_at", now(), "paid_at", "0000-00-00 00:00:00",
                "final_amount", num((double) q.get("final")), "total_amount", num((double) q.get("total")), "thumbnail", lines.get(0).get("cover"),
                "billing_format", r.p("billing_format", ""), "billing_format_title", formatTitle(r.p("billing_format", "")), "billing_name", billTo.get("name"),
                "billing_phone", billTo.get("phone"), "billing_address", oneLine(billTo), "billing_title", r.p("billing_title", ""), "billing_taxid", r.p("billing_taxid", ""),
                "billing_carrier_type", r.p("billing_carrier_type", ""), "billing_carrier_id2", r.p("billing_carrier_id2", ""),
                "coupon_id", q.get("coupon_id"), "coupon_code", q.get("coupon_code") == null ? "" : q.get("coupon_code"), "coupon_title", q.get("coupon_title"),
                "coupon_description", q.get("coupon_description"), "hint", "", "order_packs", new ArrayList<>(Collections.singletonList(pack)));
        if (q.get("coupon_code") != null) {
            Map<String, Object> uc = claimed(u, (String) q.get("coupon_id"));
            if (uc != null) uc.put("status", "used");
        }
        u.orders.add(0, order);
        u.cart.clear();
        u.cartCoupon = null;
        Map<String, Object> shipAddress = new LinkedHashMap<>(shipTo);
        lastShipping.put(u.id, m("shipping_method", method2, "shipping_vendor", vendor, "shipping_method_title", methodTitle(method2),
                "address_type_system", shipTo.getOrDefault("type", ""), "address", shipAddress, "billing_format", r.p("billing_format", ""), "billing_title", r.p("billing_title", ""),
                "billing_taxid", r.p("billing_taxid", ""), "billing_carrier_type", r.p("billing_carrier_type", ""), "billing_carrier_id2", r.p("billing_carrier_id2", "")));
        s.misc.notify(u, "order", id, "Order " + id + " placed", "Total " + str(order.get("final_amount")) + ", waiting for payment.");
        return ok(m("order_id", id));
    }

    /** The address a checkout names: a saved one by id, the posted fields, or the fallback. */
    private Map<String, String> address(Members.User u, Map<String, String> posted, Map<String, String> fallback) {
        int id = 0;
        try { id = Integer.parseInt(posted.getOrDefault("id", "0")); } catch (NumberFormatException ignored) { }
        Map<String, String> a;
        if (id > 0) {
            Map<String, Object> saved = savedAddress(u, id);
            a = new LinkedHashMap<>();
            for (String k : ADDRESS_FIELDS) a.put(k, str(saved.get(k)));
        } else a = posted.containsKey("name") ? posted : fallback;
        if (a == null) throw new Fail("address name invalid.");
        checkAddress(a);
        return a;
    }

    private static void checkAddress(Map<String, String> a) {
        if (empty(a.get("name"))) throw new Fail("address name invalid.", "Please enter the recipient's name.", "");
        if (empty(a.get("phone")) || !a.get("phone").matches("[0-9+\\-() #]{6,20}")) throw new Fail("address phone invalie.", "Please enter a valid phone number.", "");
        if (empty(a.get("cvs_code")) && empty(a.get("address"))) throw new Fail("address empty.", "Please enter the address.", "");
    }

    private static String oneLine(Map<String, String> a) {
        return empty(a.get("cvs_name")) ? (a.getOrDefault("postcode", "") + " " + a.getOrDefault("country", "") + a.getOrDefault("city", "") + a.getOrDefault("area", "") + a.getOrDefault("address", "")).trim()
                : a.get("cvs_name") + " (" + a.getOrDefault("cvs_code", "") + ")";
    }

    /** default_shipping_address / default_billing_address = 1 makes the posted saved address the default. */
    private void remember(Members.User u, Req r, String group, String flag) {
        String id = r.group(group).get("id");
        if (!"1".equals(r.p(flag)) || empty(id) || "0".equals(id)) return;
        Map<String, Object> a = savedAddress(u, Integer.parseInt(id));
        for (Map<String, Object> x : u.addresses) x.put(flag, x == a);
    }

    private Map<String, Object> savedAddress(Members.User u, int id) {
        for (Map<String, Object> a : u.addresses) if ((int) a.get("id") == id) return a;
        throw new Fail("address not found: " + id);
    }

    private Reply saveAddress(Req r) {
        Members.User u = r.needUser();
        Map<String, String> in = r.group("address");
        checkAddress(in);
        int id = 0;
        try { id = Integer.parseInt(in.getOrDefault("id", "0")); } catch (NumberFormatException ignored) { }
        Map<String, Object> a = id > 0 ? savedAddress(u, id) : m("id", nextAddress++, "default_shipping_address", false, "default_billing_address", false);
        if (id <= 0) u.addresses.add(a);
        for (String k : ADDRESS_FIELDS) if (!k.equals("id") && in.containsKey(k)) a.put(k, in.get(k));
        for (String k : ADDRESS_FIELDS) a.putIfAbsent(k, "");
        if (empty((String) a.get("cvs_type_title")) && !empty((String) a.get("cvs_type"))) a.put("cvs_type_title", storeTitle((String) a.get("cvs_type")));
        for (String flag : new String[]{"default_shipping_address", "default_billing_address"}) {
            if ("1".equals(r.p(flag))) for (Map<String, Object> x : u.addresses) x.put(flag, x == a);
        }
        return ok(m("address_id", a.get("id")));
    }

    /** The saved addresses of one kind (personal, CVS, EF_LOCKER), defaults first; limit 1 gives the default. */
    private Reply addresses(Req r) {
        Members.User u = r.needUser();
        String type = r.p("address_type", "personal"), country = r.p("country", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : u.addresses) {
            String t = empty((String) a.get("type")) ? "personal" : (String) a.get("type");
            if (t.equalsIgnoreCase(type) && (country.isEmpty() || country.equals(a.get("country")))) out.add(a);
        }
        out.sort(Comparator.comparing(a -> !(boolean) a.get("default_shipping_address")));
        if ("1".equals(r.p("limit")) && out.size() > 1) out = out.subList(0, 1);
        return ok(m("address", out));
    }

    /** Checkout info: the last order's shipping (or [] before the first), express options, delivery methods, coupon tip, billing form. */
    private Reply checkoutInfo(Req r) {
        Members.User u = r.needUser();
        JsonObject ship = shipping();
        Map<String, Object> last = lastShipping.get(u.id);
        List<Object> dex = new ArrayList<>();
        for (JsonElement e : ship.getAsJsonArray("dexpress")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("est_shipped_at", time(System.currentTimeMillis() + d.get("days").getAsLong() * 86_400_000L).substring(0, 10));
            dex.add(d);
        }
        JsonObject billing = ship.getAsJsonObject("billing").deepCopy();
        Map<String, Object> billAddress = m("id", 0, "name", "", "phone", "", "country", "", "city", "", "area", "", "postcode", "", "address", "", "type", "", "cvs_type", "", "cvs_name", "", "cvs_code", "", "cvs_type_title", "");
        for (Map<String, Object> a : u.addresses) if ((boolean) a.get("default_billing_address")) billAddress = a;
        Map<String, Object> bill = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : billing.entrySet()) bill.put(e.getKey(), e.getValue());
        bill.putAll(m("address", billAddress, "format", last == null ? "" : last.get("billing_format"), "title", last == null ? "" : last.get("billing_title"),
                "taxid", last == null ? "" : last.get("billing_taxid"), "carrier_type", last == null ? "" : last.get("billing_carrier_type"),
                "carrier_mobile_barcode", last == null ? "" : last.get("billing_carrier_id2")));
        Object history = last == null ? new ArrayList<>() : m("shipping_method", last.get("shipping_method"), "shipping_vendor", last.get("shipping_vendor"),
                "shipping_method_title", last.get("shipping_method_title"), "address_type_system", last.get("address_type_system"), "address", last.get("address"));
        return ok(m("history", history, "dexpress", dex, "expresses", ship.get("expresses"), "coupon_tip", ship.get("coupon_tip"), "billing", bill));
    }

    /** The convenience-store picker page: each store hands its fields to the app's parseCvs bridge. */
    private Reply cvsMap(Req r) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (JsonElement e : shipping().getAsJsonArray("stores")) {
            JsonObject st = e.getAsJsonObject();
            if (r.p("type") != null && !r.p("type").equals(st.get("cvs_type").getAsString())) continue;
            String arg = "cvs_type:" + st.get("cvs_type").getAsString() + "&cvs_code:" + st.get("cvs_code").getAsString() + "&cvs_name:" + st.get("cvs_name").getAsString()
                    + "&cvs_address:" + st.get("cvs_address").getAsString() + "&cvs_type_title:" + st.get("cvs_type_title").getAsString();
            sb.append("<li><a href=\"#\" onclick=\"window.android.parseCvs('").append(esc(arg.replace("'", ""))).append("');return false;\">")
                    .append(esc(st.get("cvs_type_title").getAsString() + " " + st.get("cvs_name").getAsString())).append("</a></li>");
        }
        return page("Stores", sb.append("</ul>").toString());
    }

    // ---- orders ----

    private Reply history(Req r) {
        Members.User u = r.needUser();
        int limit = Math.max(1, r.i("limit", 20)), offset = Math.max(0, r.i("offset", 0));
        List<Map<String, Object>> page = u.orders.subList(Math.min(offset, u.orders.size()), Math.min(offset + limit, u.orders.size()));
        boolean unpaid = u.orders.stream().anyMatch(o -> (int) o.get("paid") == 0 && (int) o.get("canceled") == 0);
        return ok(m("n_offset", offset + limit < u.orders.size() ? offset + limit : -1, "unpaid", unpaid ? 1 : 0, "orders", new ArrayList<>(page)));
    }

    private Map<String, Object> order(Members.User u, String id) {
        for (Map<String, Object> o : u.orders) if (o.get("id").equals(id)) return o;
        throw new Fail("order not found: " + id);
    }

    private Reply cancel(Req r) {
        Members.User u = r.needUser();
        Map<String, Object> o = order(u, r.p("order_id"));
        if ((int) o.get("canceled") == 1) throw new Fail("this order is already cancelled");
        if ((int) o.get("paid") == 1) throw new Fail("a paid order cannot be cancelled");
        setStatus(o, "cancel");
        o.put("canceled", 1);
        Map<String, Object> uc = claimed(u, (String) o.get("coupon_id"));
        if (uc != null) uc.put("status", "available");
        return ok(o);
    }

    /** /order/pay/{id}: the payment page; /order/pay/{id}/do?method=..[&result=fail] pays and goes back to redirect_uri?status=. */
    private Reply pay(Req r) {
        String id = r.rest(0), back = r.p("redirect_uri", s.baseUrl() + "/order/paydone");
        Members.User owner = null;
        Map<String, Object> o = null;
        for (Members.User u : s.members.users.values()) for (Map<String, Object> x : u.orders) if (x.get("id").equals(id)) { owner = u; o = x; }
        String q = "redirect_uri=" + enc(back);
        if (!"do".equals(r.rest(1))) {
            if (o == null) return page("Payment", "<p>Order not found.</p><a href=\"" + esc(back + "?status=fail&msg=" + enc("order not found")) + "\">Back</a>");
            StringBuilder sb = new StringBuilder("<h1>Order " + esc(id) + "</h1><p>Amount: " + esc(str(o.get("final_amount"))) + "</p><ul>");
            for (String method : new String[]{"creditcard", "atm", "cvs_ibon", "line_pay", "paypal"}) {
                sb.append("<li><a id=\"pay-").append(method).append("\" href=\"/order/pay/").append(esc(id)).append("/do?method=").append(method).append("&amp;").append(esc(q)).append("\">Pay by ").append(method).append("</a></li>");
            }
            sb.append("<li><a id=\"pay-fail\" href=\"/order/pay/").append(esc(id)).append("/do?method=creditcard&amp;result=fail&amp;").append(esc(q)).append("\">Payment fails</a></li></ul>");
            return page("Payment", sb.toString());
        }
        String sep = back.contains("?") ? "&" : "?";
        if (o == null) return redirect(back + sep + "status=fail&msg=" + enc("order not found"));
        if ((int) o.get("canceled") == 1 || (int) o.get("paid") == 1) return redirect(back + sep + "status=fail&msg=" + enc((int) o.get("paid") == 1 ? "already paid" : "order cancelled"));
        if ("fail".equals(r.p("result"))) return redirect(back + sep + "status=fail&msg=" + enc("payment declined"));
        o.put("paid", 1);
        o.put("paid_at", now());
        o.put("payment_method", r.p("method", "creditcard"));
        setStatus(o, "paid");
        for (Object pack : (List<?>) o.get("order_packs")) {
            for (Object l : (List<?>) ((Map<?, ?>) pack).get("order_lines")) {
                Map<String, Object> p = s.projects.projects.get(((Map<?, ?>) l).get("permalink"));
                if (p != null) p.put("mode", "published");
            }
        }
        s.misc.notify(owner, "order", id, "Order " + id + " paid", "Thank you, your payment was received.");
        return redirect(back + sep + "status=success&order_id=" + id + "&method=" + enc(r.p("method", "creditcard")));
    }

    @SuppressWarnings("unchecked")
    private void setStatus(Map<String, Object> o, String status) {
        o.put("status", status);
        o.put("status_title", statusTitle(status));
        for (Object pack : (List<?>) o.get("order_packs")) {
            ((Map<String, Object>) pack).put("status", status);
            ((Map<String, Object>) pack).put("status_title", statusTitle(status));
        }
    }

    private String statusTitle(String status) {
        JsonObject t = s.catalogue.getAsJsonObject("order_status");
        return t.has(status) ? t.get(status).getAsString() : status;
    }

    private String methodTitle(String method) {
        JsonObject t = shipping().getAsJsonObject("methods");
        return t.has(method) ? t.get(method).getAsString() : method;
    }

    private String formatTitle(String format) {
        for (JsonElement e : shipping().getAsJsonObject("billing").getAsJsonArray("formats")) if (e.getAsJsonObject().get("type").getAsString().equals(format)) return e.getAsJsonObject().get("name").getAsString();
        return format;
    }

    private String storeTitle(String cvsType) {
        for (JsonElement e : shipping().getAsJsonArray("stores")) if (e.getAsJsonObject().get("cvs_type").getAsString().equals(cvsType)) return e.getAsJsonObject().get("cvs_type_title").getAsString();
        return cvsType;
    }

    private JsonObject shipping() { return s.catalogue.getAsJsonObject("shipping"); }

    private static String enc(String v) {
        try { return java.net.URLEncoder.encode(v, "UTF-8"); } catch (Exception e) { return v; }
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    // ---- coupons ----

    /** A coupon the member (or, for public ones, anyone) may use on this subtotal. */
    private JsonObject usableCoupon(Members.User u, String code, double subtotal) {
        JsonObject c = bonusOrPublic(code);
        if (c == null) throw new Fail("coupon not exist", "This coupon code does not exist.", "");
        String now = now();
        if (now.compareTo(c.get("started_at").getAsString()) < 0 || now.compareTo(c.get("expired_at").getAsString()) > 0) throw new Fail("0", "This coupon is not valid now.", "HDCouponInvalidException");
        if (c.get("bonus").getAsBoolean()) {
            if (u == null) throw new Fail("please sign in");
            Map<String, Object> uc = claimed(u, c.get("id").getAsString());
            if (uc == null) throw new Fail("coupon not exist", "Please receive this coupon first.", "");
            if ("used".equals(uc.get("status"))) throw new Fail("0", "This coupon has been used.", "HDCouponInvalidException");
        } else if (u != null && c.get("maxperson").getAsInt() > 0) {
            long used = u.orders.stream().filter(o -> (int) o.get("canceled") == 0 && c.get("code").getAsString().equals(o.get("coupon_code"))).count();
            if (used >= c.get("maxperson").getAsInt()) throw new Fail("coupon over maxperson", "You have already used this coupon.", "");
        }
        if (subtotal < c.get("min_amount").getAsDouble()) throw new Fail("0", "This coupon needs an order of at least " + str(c.get("min_amount").getAsDouble()) + ".", "HDCouponInvalidException");
        return c;
    }

    private JsonObject bonusOrPublic(String code) {
        for (JsonElement e : s.catalogue.getAsJsonArray("coupons")) if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        return null;
    }

    /** A bonus coupon by code or id. */
    private JsonObject bonus(String value, String key) {
        for (JsonElement e : s.catalogue.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("bonus").getAsBoolean() && c.get(key).getAsString().equalsIgnoreCase(value == null ? "" : value.trim())) return c;
        }
        throw new Fail("coupon not exist", "This coupon code does not exist.", "");
    }

    private Map<String, Object> claimed(Members.User u, String couponId) {
        for (Map<String, Object> uc : u.coupons) if (uc.get("coupon_id").equals(couponId)) return uc;
        return null;
    }

    private Map<String, Object> couponView(JsonObject c, String id, int userId, String status, int isNew) {
        String st = now().compareTo(c.get("expired_at").getAsString()) > 0 && !"used".equals(status) ? "expired" : status;
        return m("id", id, "user_id", String.valueOf(userId), "coupon_id", c.get("id").getAsString(), "app", "luzern-android", "title", c.get("title").getAsString(),
                "started_at", c.get("started_at").getAsString(), "expired_at", c.get("expired_at").getAsString(), "code", c.get("code").getAsString(), "status", st,
                "status_str", st.equals("used") ? "Used" : st.equals("expired") ? "Expired" : "Available", "is_new", isNew, "tag", c.has("tag") ? c.get("tag").getAsString() : "",
                "sort", 0, "description", c.get("description").getAsString(), "is_global", c.get("bonus").getAsBoolean() ? 0 : 1, "is_coupon", 1, "is_giftcard", 0, "is_creditcard", 0, "is_preorder", 0);
    }

    private Map<String, Object> bonusView(Members.User u, JsonObject c) {
        Map<String, Object> uc = u == null ? null : claimed(u, c.get("id").getAsString());
        return uc != null ? uc : couponView(c, "", 0, "available", 1);
    }

    private List<Map<String, Object>> userCoupons(Members.User u) {
        for (Map<String, Object> uc : u.coupons) {
            if (!"used".equals(uc.get("status")) && now().compareTo((String) uc.get("expired_at")) > 0) uc.put("status", "expired");
        }
        return u.coupons;
    }

    private Reply claim(Req r) {
        Members.User u = r.needUser();
        if (r.p("user_coupon_id") != null) {
            for (Map<String, Object> uc : u.coupons) {
                if (uc.get("id").equals(r.p("user_coupon_id"))) {
                    uc.put("is_new", 0);
                    return ok(uc);
                }
            }
            throw new Fail("coupon not found");
        }
        JsonObject c = bonus(r.p("coupon_id"), "id");
        if (claimed(u, c.get("id").getAsString()) != null) throw new Fail("you have already received this coupon");
        if (now().compareTo(c.get("expired_at").getAsString()) > 0) throw new Fail("this coupon has expired");
        Map<String, Object> uc = couponView(c, String.valueOf(nextUserCoupon++), u.id, "available", 1);
        u.coupons.add(uc);
        return ok(uc);
    }

    /** The checkout's coupon picker: public coupons in date and the member's unused ones. */
    private Reply couponsXml(Req r) {
        Members.User u = r.user();
        StringBuilder sb = new StringBuilder();
        String now = now();
        for (JsonElement e : s.catalogue.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            boolean inDate = now.compareTo(c.get("started_at").getAsString()) >= 0 && now.compareTo(c.get("expired_at").getAsString()) <= 0;
            Map<String, Object> uc = u == null ? null : claimed(u, c.get("id").getAsString());
            boolean mine = c.get("bonus").getAsBoolean() ? uc != null && "available".equals(uc.get("status")) : true;
            if (inDate && mine) sb.append(el("coupon", m("code", c.get("code").getAsString(), "title", c.get("title").getAsString(), "expired_at", c.get("expired_at").getAsString()), null));
        }
        return okXml(sb.toString());
    }
}
