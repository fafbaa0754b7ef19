// Stands in for the app's backend, which can't be had here: members and accounts for the tests and the start.
package localserver;

import static localserver.LocalServer.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * member/* (legacy XML and Retrofit JSON) and account/*. Sign-in sets the sid cookie that later calls
 * carry; a token sign-in sends hex(HMAC-SHA256(key, stored token)) as AppLaunch.verifyAndSync does.
 */
class Members {
    /** The key the app signs its stored token with (AppLaunch.verifyAndSync). */
    static String hmacKey = "YOUR_HMAC_SECRET";
    private static final String[] SOURCES = {"tintint", "facebook", "google", "line", "apple"};
    private static final long RESEND = 60_000, CODE_LIFE = 600_000;

    static class User {
        int id;
        String username, password, nickname = "", email = "", phone = "", phoneCc = "";
        boolean emailVerified, phoneVerified, thirdPart, allowUpdate, disabled;
        final Map<String, String> links = new LinkedHashMap<>();
        final List<String> tokens = new ArrayList<>();
        String emailCode, phoneCode, pendingPhone, pendingCc;
        long emailSentAt, phoneSentAt;
        // shop state
        final List<Map<String, Object>> addresses = new ArrayList<>(), orders = new ArrayList<>(), cart = new ArrayList<>(), coupons = new ArrayList<>();
        String cartCoupon;
    }

    private final LocalServer s;
    final Map<String, User> users = new LinkedHashMap<>();
    /** "src:identity" of a linked sign-in → its member. */
    private final Map<String, User> identities = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    private int nextId = 1;

    Members(LocalServer s) { this.s = s; }

    void register() {
        s.on("member/signin", 'd', false, this::signIn);
        s.on("member/signup", 'd', false, this::signUp);
        s.on("member/facebook_login", 'd', false, r -> social(r, "facebook", r.p("access_token")));
        s.on("member/google_login", 'j', false, r -> social(r, "google", r.p("id_token")));
        s.on("member/line_login", 'j', false, r -> social(r, "line", r.p("id_token")));
        s.on("member/check_signin", 'j', false, r -> ok(r.user() == null ? null : info(r.user())));
        s.on("member/signout", 'j', false, r -> { s.sessions.remove(r.cookies.get("sid")); return ok(null); });
        s.on("member/disable_user_account", 'j', false, this::disable);
        s.on("member/getuserinfo", 'x', true, this::userXml);
        s.on("member/check_email", 'j', false, r -> ok(emailState(r.needUser())));
        s.on("member/update_email", 'j', false, r -> { User u = r.needUser(); setEmail(u, r.p("email")); sendEmailCode(u); return ok(emailState(u)); });
        s.on("member/sent_user_feedback", 'j', false, r -> { feedback.add(m("user", r.viewer(), "text", r.p("feedback_value", ""), "at", now())); return ok(null); });
        s.on("account/email_verify", 'j', false, r -> { User u = r.needUser(); if ("1".equals(r.p("send"))) sendEmailCode(u); return ok(emailState(u)); });
        s.on("account/confirm_email", 'j', true, this::confirmEmail);
        s.on("account/email", 'j', false, r -> { User u = r.needUser(); setEmail(u, r.p("new")); return ok(info(u)); });
        s.on("account/setaccount", 'j', false, this::setAccount);
        s.on("account/password", 'j', false, this::password);
        s.on("account/connect", 'j', false, this::connect);
        s.on("account/connect_info", 'j', false, r -> ok(phoneState(r.needUser())));
        s.on("account/connect_verifycode", 'j', false, this::sendPhoneCode);
        s.on("account/disconnect", 'j', false, this::disconnect);
    }

    private Reply signIn(Req r) throws Exception {
        User u;
        if (r.p("auth_token") != null) {
            u = byToken(r.p("auth_token"));
            if (u == null) throw new Fail("your sign-in has expired, please sign in again");
        } else {
            u = byLogin(r.p("user[username]"));
            if (u == null || u.password == null || !u.password.equals(r.p("user[password]"))) throw new Fail("wrong username or password");
        }
        return signedIn(r, u, false);
    }

    private Reply signUp(Req r) {
        String name = r.p("username", "").trim(), password = r.p("password", ""), email = r.p("email", "").trim();
        if (!name.matches("[A-Za-z0-9_.\\-]{3,30}")) throw new Fail("username must be 3-30 letters, digits, '_', '.' or '-'");
        if (byLogin(name) != null) throw new Fail("this username is taken");
        if (password.length() < 6) throw new Fail("password must be at least 6 characters");
        User u = create(name);
        u.password = password;
        u.nickname = name;
        setEmail(u, email);
        return signedIn(r, u, true);
    }

    /** Third-party sign-in: the token stands for the outside identity (no outside host is asked). */
    private Reply social(Req r, String src, String token) {
        if (empty(token)) throw new Fail("missing " + src + " token");
        User u = identities.get(src + ":" + identity(token));
        boolean isNew = u == null;
        if (isNew) {
            u = create(src + "_" + identity(token).substring(0, 8));
            u.nickname = r.p("nickname", u.username);
            u.thirdPart = u.allowUpdate = true;
            link(u, src, token);
        }
        return signedIn(r, u, isNew);
    }

    private Reply signedIn(Req r, User u, boolean isNew) {
        if (u.disabled) throw new Fail("this account has been disabled");
        String token = token(20);
        u.tokens.add(token);
        Reply reply = "json".equals(r.p("format"))
                ? ok(m("auth_token", token, "expired_at", time(System.currentTimeMillis() + 30L * 86_400_000), "entry", isNew ? "signup" : "signin", "user", info(u), "new_member", isNew))
                : okXml(el("member", m("token", token), null));
        reply.cookie = "sid=" + s.newSession(u) + "; Path=/";
        return reply;
    }

    private Reply disable(Req r) {
        User u = r.needUser();
        if (!u.username.equals(r.p("username"))) throw new Fail("username does not match the signed-in member");
        u.disabled = true;
        u.tokens.clear();
        s.sessions.values().removeIf(x -> x == u);
        return ok(null);
    }

    private Reply userXml(Req r) {
        User u = r.needUser();
        String x = "<username>" + esc(u.username) + "</username><nickname>" + esc(u.nickname) + "</nickname><linked_accounts>" + esc(String.join(",", u.links.keySet()))
                + "</linked_accounts><email>" + esc(u.email) + "</email><email_verified>" + (u.emailVerified ? 1 : 0) + "</email_verified><third_part_account>" + (u.thirdPart ? 1 : 0) + "</third_part_account>";
        return okXml("<user>" + x + "</user>");
    }

    private Reply confirmEmail(Req r) {
        for (User u : users.values()) {
            if (u.emailCode != null && u.emailCode.equals(r.p("code")) && System.currentTimeMillis() - u.emailSentAt < CODE_LIFE) {
                u.emailVerified = true;
                u.emailCode = null;
                return page("Email verified", "<p>" + esc(u.email) + " is verified.</p>");
            }
        }
        return page("Email not verified", "<p>This link is invalid or has expired.</p>");
    }

    private Reply setAccount(Req r) {
        User u = r.needUser();
        if (!u.username.equals(r.rest(0))) throw new Fail("username does not match the signed-in member");
        if (!u.allowUpdate) throw new Fail("this account cannot be changed");
        String name = r.p("account", "").trim();
        if (!name.matches("[A-Za-z0-9_.\\-]{3,30}")) throw new Fail("username must be 3-30 letters, digits, '_', '.' or '-'");
        if (byLogin(name) != null && byLogin(name) != u) throw new Fail("this username is taken");
        if (r.p("password", "").length() < 6) throw new Fail("password must be at least 6 characters");
        setEmail(u, r.p("email"));
        users.remove(u.username);
        u.username = name;
        users.put(name, u);
        u.password = r.p("password");
        u.allowUpdate = u.thirdPart = false;
        return ok(info(u));
    }

    private Reply password(Req r) {
        User u = r.needUser();
        if (u.password == null || !u.password.equals(r.p("password"))) throw new Fail("the current password is wrong");
        if (r.p("new", "").length() < 6) throw new Fail("password must be at least 6 characters");
        u.password = r.p("new");
        return ok(info(u));
    }

    private Reply connect(Req r) {
        User u = r.needUser();
        String src = r.p("id", "");
        if (src.equals("phone")) {
            if (u.phoneCode == null || System.currentTimeMillis() - u.phoneSentAt > CODE_LIFE) throw new Fail("no verification code was sent, or it has expired");
            if (!u.phoneCode.equals(r.p("verify_code")) || !u.pendingPhone.equals(r.p("phone"))) throw new Fail("0", "the verification code is wrong", "HDVerifyCodeException");
            u.phone = u.pendingPhone;
            u.phoneCc = u.pendingCc;
            u.phoneVerified = true;
            u.phoneCode = u.pendingPhone = null;
            return ok(info(u));
        }
        if (src.equals("tintint")) {
            // Joins this (third-party) member to an existing tintint account: its links move there.
            User target = byLogin(r.p("username"));
            if (target == null || target.password == null || !target.password.equals(r.p("password"))) throw new Fail("wrong username or password");
            if (target != u) {
                for (Map.Entry<String, String> e : new ArrayList<>(u.links.entrySet())) {
                    target.links.put(e.getKey(), e.getValue());
                    identities.put(e.getKey() + ":" + e.getValue(), target);
                }
                u.links.clear();
                u.disabled = true;
                s.sessions.replaceAll((k, v) -> v == u ? target : v);
            }
            return ok(info(target));
        }
        if (!Arrays.asList(SOURCES).contains(src) || empty(r.p("token"))) throw new Fail("unknown account type or missing token");
        User owner = identities.get(src + ":" + identity(r.p("token")));
        if (owner != null && owner != u) {
            if (!"1".equals(r.p("force"))) throw new Fail("0", "this " + src + " account is linked to another member", "HDDataExistsException");
            owner.links.remove(src);
        }
        if (u.links.containsKey(src)) identities.remove(src + ":" + u.links.get(src));
        link(u, src, r.p("token"));
        return ok(info(u));
    }

    private Reply disconnect(Req r) {
        User u = r.needUser();
        String src = r.p("id", "");
        if (src.equals("phone")) {
            u.phone = u.phoneCc = "";
            u.phoneVerified = false;
            return ok(info(u));
        }
        if (!u.links.containsKey(src)) throw new Fail("this account is not linked");
        if (logins(u) < 2) throw new Fail("this is the only way to sign in to this account");
        identities.remove(src + ":" + u.links.remove(src));
        return ok(info(u));
    }

    private Reply sendPhoneCode(Req r) {
        User u = r.needUser();
        String phone = r.p("phone", "").trim(), cc = r.p("country_code", "+886");
        if (!phone.matches("\\d{6,15}")) throw new Fail("the phone number is invalid");
        boolean waiting = phone.equals(u.pendingPhone) && System.currentTimeMillis() - u.phoneSentAt < RESEND;
        if (!waiting) {
            u.pendingPhone = phone;
            u.pendingCc = cc;
            u.phoneCode = digits(6);
            u.phoneSentAt = System.currentTimeMillis();
        }
        return ok(phoneState(u));
    }

    /** VerificationState: session is the phone a code went to (null before any), countdown the seconds to a resend. */
    private Map<String, Object> phoneState(User u) {
        boolean live = u.phoneCode != null && System.currentTimeMillis() - u.phoneSentAt < CODE_LIFE;
        return m("session", live ? m("country_code", u.pendingCc, "phone", u.pendingPhone) : null,
                "countdown", live ? countdown(u.phoneSentAt) : 0, "session_token", live ? identity(u.pendingCc + u.pendingPhone + u.phoneSentAt) : "");
    }

    private Map<String, Object> emailState(User u) {
        return m("email", u.email, "email_verified", u.emailVerified ? "1" : "0", "email_verified_countdown", u.emailCode == null ? 0 : countdown(u.emailSentAt));
    }

    private static int countdown(long sentAt) { return (int) Math.max(0, (RESEND - (System.currentTimeMillis() - sentAt) + 999) / 1000); }

    private void setEmail(User u, String email) {
        email = email == null ? "" : email.trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("the email address is invalid");
        if (!email.equalsIgnoreCase(u.email)) {
            u.email = email;
            u.emailVerified = false;
            u.emailCode = null;
        }
    }

    /** "Mails" a verification code (kept for confirm_email), at most once a minute. */
    private void sendEmailCode(User u) {
        if (u.emailVerified || (u.emailCode != null && System.currentTimeMillis() - u.emailSentAt < RESEND)) return;
        u.emailCode = token(8);
        u.emailSentAt = System.currentTimeMillis();
    }

    Map<String, Object> info(User u) {
        List<Object> accounts = new ArrayList<>();
        for (String src : SOURCES) {
            boolean linked = src.equals("tintint") ? u.password != null : u.links.containsKey(src);
            accounts.add(m("src", src, "connectable", !linked, "disconnectable", linked && !src.equals("tintint") && logins(u) > 1,
                    "account", !linked ? "" : src.equals("tintint") ? u.username : u.links.get(src), "email", linked ? u.email : ""));
        }
        return m("username", u.username, "nickname", u.nickname, "linked_accounts", String.join(",", u.links.keySet()), "email", u.email,
                "phone", u.phone, "phone_country_code", u.phoneCc, "phone_verified", u.phoneVerified, "email_verified", u.emailVerified,
                "third_part_account", u.thirdPart, "allow_account_update", u.allowUpdate, "accounts", accounts);
    }

    private int logins(User u) { return u.links.size() + (u.password != null ? 1 : 0); }

    private User create(String name) {
        User u = new User();
        u.id = nextId++;
        u.username = name;
        users.put(name, u);
        return u;
    }

    private void link(User u, String src, String token) {
        u.links.put(src, identity(token));
        identities.put(src + ":" + identity(token), u);
    }

    User byLogin(String login) {
        if (login == null) return null;
        User u = users.get(login.trim());
        if (u != null) return u.disabled ? null : u;
        for (User x : users.values()) if (!x.disabled && !x.email.isEmpty() && x.email.equalsIgnoreCase(login.trim())) return x;
        return null;
    }

    private User byToken(String authToken) throws Exception {
        for (User u : users.values()) {
            for (String t : u.tokens) if (hmac(t).equalsIgnoreCase(authToken)) return u.disabled ? null : u;
        }
        return null;
    }

    static String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hmacKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** A stable short id for an outside token. */
    private static String identity(String token) {
        try {
            return hex(java.security.MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
