// Stand-in for the game's account and pay server, the gateway the SDK talks to: an HTTPS server on
// 127.0.0.1 (JDK com.sun.net.httpserver) that keeps apps' sessions, accounts and bills in memory and
// answers every path the SDK calls with the fields its handlers read. Its certificate is made by the
// build (keytool) and trusted by the test JVM through javax.net.ssl.trustStore.
package com.fennolor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One app (its id, and an RSA pair whose public half, as Base64 X.509, is the app key the game
 * passes to init). Replies are one JSON object: "retcode"/"errormsg" for /api/* and the pay paths,
 * "rescode"/"messige" for the account paths. Password and rand_sign arrive as RSAUtil writes them
 * (PKCS#1 blocks under the public key, Base64, text "value|unix seconds"); encrypted_publickey goes
 * back as one block under the private key.
 * <p>
 * An account is a user (userid) with its bound logins: guest (per device), Fennolor name or e-mail
 * with password, third party (per platform and code). Each login has an openid, a token, usertype
 * and showtype; a reply names one login and lists all the user's logins as userData.
 */
public class AccountServer implements HttpHandler, Closeable {

    private static final String STORE_PASSWORD = "changeit";
    private static final long SIG_LIFE_SECONDS = 7200;
    private static final long PASSWORD_TIME_WINDOW_SECONDS = 600;
    private static final List<String> PAY_PATHS = Arrays.asList("/account2/get_googleplay_billid_with_openid",
            "/account2/check_google_receipt_with_openid", "/account2/getHuaWeiBillidWithUserId",
            "/account2/checkHuaWeiReceiptWithUserId", "/account2/xiaomiPayInit",
            "/account2/getXiaoMiBillidWithUserId", "/account2/checkXiaoMiReceiptWithUserId");
    private static final List<String> PLATFORMS = Arrays.asList("facebook", "6", "googleplay", "7", "vk", "8",
            "line", "12", "instagram", "13", "twitter", "14", "kakao", "16", "googleplaygames", "17");

    private final String appId;
    private final KeyPair appKeys;
    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private int serial = 10000;

    private final Map<String, Long> sigs = new HashMap<>();
    private final Map<String, Login> logins = new LinkedHashMap<>();   // by openid
    private final Map<String, Login> guests = new HashMap<>();         // by dev_id
    private final Map<String, Login> names = new HashMap<>();          // by lower-case name
    private final Map<String, Login> thirdParty = new HashMap<>();     // by platform + "\n" + code
    private final Map<String, String> rands = new HashMap<>();         // by e-mail + "\n" + operation
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();       // last code mailed, by e-mail
    private final Map<String, Map<String, String>> bills = new LinkedHashMap<>();
    private final List<String> paths = new ArrayList<>();
    private List<String> hidePlatforms = new ArrayList<>();
    private List<String> showPlatforms = new ArrayList<>();
    private String registerType = "all";
    private String latestVersion = "1.0";

    static final class User {
        final String userid;
        final List<Login> logins = new ArrayList<>();
        String deletion = "";   // "", "pending" (10211) or "deleted" (10212)

        User(String userid) {
            this.userid = userid;
        }
    }

    static final class Login {
        String openid, token, showname, md5Password = "";
        int usertype, showtype;
        User user;
    }

    /** Refuses a request with a server error code; extra fields go into the reply. */
    static final class Refusal extends Exception {
        final String code;
        final JSONObject extra = new JSONObject();

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private AccountServer(String appId) throws Exception {
        this.appId = appId;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        appKeys = generator.generateKeyPair();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("fennolor.server.keystore"))) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server for the app id on a free port of 127.0.0.1. */
    public static AccountServer start(String appId) throws Exception {
        return new AccountServer(appId);
    }

    /** The gateway URL to pass to FennoLorSDK.init. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The app key to pass to FennoLorSDK.init: the public half of the server's RSA pair. */
    public String appKey() {
        return Base64.getEncoder().encodeToString(appKeys.getPublic().getEncoded());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---- test hooks ----

    /** The paths asked for so far, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /** The last captcha code "mailed" to the address, or null. */
    public synchronized String lastMail(String email) {
        return mailbox.get(email);
    }

    /** The reply fields of a login (token, usertype, showtype, showname, userid, userData), or null. */
    public synchronized Map<String, String> login(String openid) {
        Login login = logins.get(openid);
        if (login == null) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        JSONObject reply = loginFields(new JSONObject(), login);
        for (String key : new String[]{"openid", "token", "usertype", "showtype", "showname", "userid", "userData"}) {
            fields.put(key, reply.opt(key).toString());
        }
        return fields;
    }

    /** A bill's fields (bill_id, userid, product_id, amount, currency, order_id, pay_type, server_id, roleid, callback_url, ext_info, state, check_type once checked), or null once cancelled. */
    public synchronized Map<String, String> bill(String billId) {
        return bills.containsKey(billId) ? new HashMap<>(bills.get(billId)) : null;
    }

    /** Marks the user of the login as waiting for deletion: its logins answer 10211 until cancelled. */
    public synchronized void markPendingDeletion(String openid) {
        logins.get(openid).user.deletion = "pending";
    }

    /** Marks the user of the login as deleted: its logins answer 10212. */
    public synchronized void markDeleted(String openid) {
        logins.get(openid).user.deletion = "deleted";
    }

    /** Ends every session signature, so the next request with one answers 10038. */
    public synchronized void expireSigs() {
        sigs.clear();
    }

    /** What /api/get_thirdplat_hide answers. */
    public synchronized void setPlatforms(List<String> hide, List<String> show, String register) {
        hidePlatforms = new ArrayList<>(hide);
        showPlatforms = new ArrayList<>(show);
        registerType = register;
    }

    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** Registers a Fennolor name account of its own (usertype 0, showtype 1); md5Password as the client hashes it. */
    public synchronized void addName(String name, String md5Password) {
        Login login = newLogin(new User(nextId("U")), 0, 1, name);
        login.md5Password = md5Password;
        names.put(name.toLowerCase(), login);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        readParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);

        String type = "application/json; charset=utf-8";
        String body;
        int status = 200;
        synchronized (this) {
            paths.add(path);
            boolean rescode = path.startsWith("/accountdelete/")
                    || (path.startsWith("/account2/") && !PAY_PATHS.contains(path));
            try {
                if (!appId.equals(params.get("appid"))) {
                    throw new Refusal("10001", "unknown app");
                }
                if (path.equals("/usercenter2/getusercenterjsp")) {
                    type = "text/html; charset=utf-8";
                    body = userCentre(params);
                } else {
                    JSONObject reply = route(path, params);
                    status = reply == null ? 404 : 200;
                    body = reply == null ? "" : reply.put(rescode ? "rescode" : "retcode", "0").toString();
                }
            } catch (Refusal refusal) {
                body = put(refusal.extra, rescode ? "rescode" : "retcode", refusal.code,
                        rescode ? "messige" : "errormsg", refusal.getMessage()).toString();
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, Map<String, String> p) throws Exception {
        if (path.equals("/api/sig")) {
            if (!appKey().equals(p.get("appkey"))) {
                throw new Refusal("10001", "wrong app key");
            }
            String sig = newToken();
            sigs.put(sig, System.currentTimeMillis() + SIG_LIFE_SECONDS * 1000);
            return put(new JSONObject(), "sig", sig, "life", String.valueOf(SIG_LIFE_SECONDS));
        }
        Long sigEnd = sigs.get(p.get("sig"));
        if (sigEnd == null || sigEnd < System.currentTimeMillis()) {
            throw new Refusal("10038", "session signature invalid or expired");
        }
        switch (path) {
            case "/api/get_thirdplat_hide":
                return put(new JSONObject(), "thirdplats", new JSONArray(hidePlatforms),
                        "showThirdplats", new JSONArray(showPlatforms), "registerType", registerType);
            case "/api/get_latest_version":
                // An app without a versionName sends an empty version, which counts as the oldest.
                return put(new JSONObject(), "latest_version", latestVersion,
                        "need_update", compareVersions(String.valueOf(p.get("version")), latestVersion) < 0 ? "1" : "0");
            case "/account2/guest_login": {
                String devId = required(p, "dev_id");
                Login guest = guests.get(devId);
                if (guest == null) {
                    guest = newLogin(new User(nextId("U")), 1, 4, "");
                    guest.showname = "Guest" + guest.openid.substring(2);
                    guests.put(devId, guest);
                }
                return loginFields(new JSONObject(), checkDeletion(guest));
            }
            case "/account2/login_with_token":
                return loginFields(new JSONObject(), checkDeletion(byToken(p.get("openid"), p.get("token"), "10004")));
            case "/account2/login_with_passwd": {
                Login login = names.get(required(p, "name").toLowerCase());
                if (login == null || !login.md5Password.equals(password(p.get("passwd")))) {
                    throw new Refusal("10003", "wrong user name or password");
                }
                return loginFields(new JSONObject(), checkDeletion(login));
            }
            case "/account2/media_user_login":
                return loginFields(new JSONObject(), checkDeletion(thirdParty(p, null)));
            case "/account2/user_register":
                return loginFields(new JSONObject(), register(p, new User(nextId("U"))));
            case "/account2/bind_new_account": {
                Login current = byToken(p.get("openid"), p.get("token"), "10004");
                return bound(current, register(p, current.user));
            }
            case "/account2/bind_with_passwd": {
                Login current = byToken(p.get("openid"), p.get("token"), "10004");
                Login named = names.get(required(p, "name").toLowerCase());
                if (named == null || !named.md5Password.equals(password(p.get("passwd")))) {
                    throw new Refusal("10003", "wrong user name or password");
                }
                if (named.user.logins.size() > 1 || named.user == current.user || hasPlatform(current.user, 1)) {
                    throw alreadyBound(named.showtype);
                }
                named.user = current.user;
                current.user.logins.add(named);
                return bound(current, named);
            }
            case "/account2/bind_media_account": {
                Login current = byToken(p.get("openid"), p.get("token"), "10004");
                return bound(current, thirdParty(p, current.user));
            }
            case "/account2/unbind_account_in_app":
            case "/account2/unbind_account":
                return unbind(byToken(p.get("openid"), p.get("token"), "10004"), p.get("bindtype"));
            case "/accountdelete/cancelDeleteApply": {
                Login login = byToken(p.get("userid"), p.get("token"), "10004");
                login.user.deletion = "pending".equals(login.user.deletion) ? "" : login.user.deletion;
                return loginFields(new JSONObject(), checkDeletion(login));
            }
            case "/api/get_rand_for_emailcaptcha": {
                String address = required(p, "email");
                String operation = required(p, "operation_name");
                boolean known = names.containsKey(address.toLowerCase());
                if ("register".equals(operation) && known) {
                    throw new Refusal("10016", "this e-mail is already used");
                }
                if (!"register".equals(operation) && !known) {
                    throw new Refusal("10017", "no account with this e-mail");
                }
                String rand = newToken().substring(0, 16);
                rands.put(address + "\n" + operation, rand);
                return put(new JSONObject(), "rand", rand);
            }
            case "/api/get_email_captcha": {
                String key = required(p, "email") + "\n" + required(p, "operation_name");
                String rand = rands.remove(key);
                if (rand == null || !rand.equals(timed(required(p, "rand_sign")))) {
                    throw new Refusal("10015", "verification request not recognised");
                }
                // The six-digit code is not sent anywhere; it is only kept in codes for checkCode
                // and in mailbox, where lastMail reads it in place of an inbox.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(key, code);
                mailbox.put(p.get("email"), code);
                return new JSONObject();
            }
            case "/api/findpasswd_by_email": {
                String email = required(p, "email");
                checkCode(email, "getbackpasswd", p.get("emailcaptcha"));
                Login login = names.get(email.toLowerCase());
                if (login == null) {
                    throw new Refusal("10017", "no account with this e-mail");
                }
                login.md5Password = password(p.get("passwd"));
                return new JSONObject();
            }
            case "/account2/get_googleplay_billid_with_openid":
            case "/account2/getHuaWeiBillidWithUserId":
            case "/account2/getXiaoMiBillidWithUserId":
                return newBill(p);
            case "/account2/check_google_receipt_with_openid":
            case "/account2/checkHuaWeiReceiptWithUserId":
            case "/account2/checkXiaoMiReceiptWithUserId":
                return checkReceipt(path, p);
            case "/api/cancel_billid_with_openid": {
                Map<String, String> bill = bills.get(p.get("bill_id"));
                Login payer = byTokenOnly(p.get("token"));
                if (bill == null || payer == null || !bill.get("userid").equals(payer.user.userid)) {
                    throw new Refusal("10035", "bill not found");
                }
                bills.remove(bill.get("bill_id"));
                return new JSONObject();
            }
            case "/account2/xiaomiPayInit":
                return put(new JSONObject(), "webhook_url", url() + "/account2/xiaomiWebhook");
            default:
                return null;
        }
    }

    // ---- accounts ----

    private Login newLogin(User user, int usertype, int showtype, String showname) {
        Login login = new Login();
        login.openid = nextId("op");
        login.token = newToken();
        login.usertype = usertype;
        login.showtype = showtype;
        login.showname = showname;
        login.user = user;
        user.logins.add(login);
        logins.put(login.openid, login);
        return login;
    }

    private Login byToken(String openid, String token, String code) throws Refusal {
        Login login = logins.get(openid);
        if (login == null || !login.token.equals(token)) {
            throw new Refusal(code, "login token invalid");
        }
        return login;
    }

    private Login byTokenOnly(String token) {
        for (Login login : logins.values()) {
            if (login.token.equals(token)) {
                return login;
            }
        }
        return null;
    }

    private Login checkDeletion(Login login) throws Refusal {
        if ("deleted".equals(login.user.deletion)) {
            throw new Refusal("10212", "account deleted");
        }
        if ("pending".equals(login.user.deletion)) {
            Refusal refusal = new Refusal("10211", "account waiting for deletion");
            put(refusal.extra, "token", login.token, "openid", login.openid);
            throw refusal;
        }
        return login;
    }

    private boolean hasPlatform(User user, int showtype) {
        for (Login login : user.logins) {
            if (login.showtype == showtype || (showtype < 4 && login.showtype < 4)) {
                return true;
            }
        }
        return false;
    }

    private Refusal alreadyBound(int showtype) {
        Refusal refusal = new Refusal("10170", "this account is already bound");
        put(refusal.extra, "showtype", String.valueOf(showtype));
        return refusal;
    }

    /** A Fennolor account: a name (usertype 0, showtype 1) or an e-mail (usertype 4, showtype 3). */
    private Login register(Map<String, String> p, User user) throws Exception {
        String name = required(p, "name");
        if (names.containsKey(name.toLowerCase())) {
            throw new Refusal("10009", "this user name is taken");
        }
        if (hasPlatform(user, 1)) {
            throw alreadyBound(1);
        }
        String md5 = password(p.get("passwd"));
        boolean email = name.contains("@");
        if (email) {
            checkCode(name, "register", p.get("code"));
        }
        Login login = newLogin(user, email ? 4 : 0, email ? 3 : 1, name);
        login.md5Password = md5;
        names.put(name.toLowerCase(), login);
        return login;
    }

    /** Finds or makes the login of media_plat + media_code; with a user, binds it to that user. */
    private Login thirdParty(Map<String, String> p, User user) throws Refusal {
        String platform = required(p, "media_plat");
        String code = p.get("media_code");
        if (code == null || code.isEmpty()) {
            // Instagram and Kakao sign-ins give a token only; the platform's server names the user from it
            code = required(p, "media_token");
        }
        int index = PLATFORMS.indexOf(platform);
        if (index < 0 || index % 2 == 1) {
            throw new Refusal("10002", "unknown platform " + platform);
        }
        int showtype = Integer.parseInt(PLATFORMS.get(index + 1));
        String key = platform + "\n" + code;
        Login login = thirdParty.get(key);
        if (user != null && (login != null || hasPlatform(user, showtype))) {
            throw alreadyBound(showtype);
        }
        if (login == null) {
            login = newLogin(user != null ? user : new User(nextId("U")), 0x10, showtype, platform + "_" + code);
            thirdParty.put(key, login);
        }
        return login;
    }

    /** A bind reply: a guest's user is upgraded (the guest login goes and the new one answers). */
    private JSONObject bound(Login current, Login added) {
        if (current.usertype == 1) {
            current.user.logins.remove(current);
            logins.remove(current.openid);
            guests.values().remove(current);
            return loginFields(new JSONObject(), added);
        }
        return loginFields(new JSONObject(), current);
    }

    /** Takes the login off its user, which must keep another; it stays as a user of its own. */
    private JSONObject unbind(Login login, String bindtype) throws Refusal {
        int index = PLATFORMS.indexOf(bindtype);
        boolean matches = index >= 0 ? String.valueOf(login.showtype).equals(PLATFORMS.get(index + 1)) : login.showtype < 4;
        if (!matches) {
            throw new Refusal("10002", "bindtype does not match the account");
        }
        User user = login.user;
        if (user.logins.size() < 2) {
            throw new Refusal("10172", "the last account cannot be unbound");
        }
        user.logins.remove(login);
        login.user = new User(nextId("U"));
        login.user.logins.add(login);
        return loginFields(new JSONObject(), user.logins.get(0));
    }

    private JSONObject loginFields(JSONObject reply, Login login) {
        JSONArray list = new JSONArray();
        for (Login bound : login.user.logins) {
            list.put(put(new JSONObject(), "token", bound.token, "openid", bound.openid, "usertype",
                    String.valueOf(bound.usertype), "showname", bound.showname, "showtype", String.valueOf(bound.showtype)));
        }
        return put(reply, "token", login.token, "openid", login.openid, "usertype", String.valueOf(login.usertype),
                "showtype", String.valueOf(login.showtype), "showname", login.showname, "userid", login.user.userid,
                "userData", put(new JSONObject(), "bind_list", list));
    }

    private String userCentre(Map<String, String> p) throws Refusal {
        Login login = byToken(p.get("openid"), p.get("token"), "10004");
        // The user centre here is a fixed page showing only the login's showname and userid.
        return "<html><body><h1>User centre</h1><p>" + login.showname + "</p><p>" + login.user.userid
                + "</p></body></html>";
    }

    // ---- captcha and passwords ----

    private void checkCode(String address, String operation, String code) throws Refusal {
        String key = address + "\n" + operation;
        if (code == null || !code.equals(codes.get(key))) {
            throw new Refusal("10014", "wrong verification code");
        }
        codes.remove(key);
        mailbox.remove(address);
    }

    /** The MD5 password out of RSAUtil.RSAEncode(appKey, getPasswordWithTime(md5)). */
    private String password(String passwd) throws Refusal {
        String md5 = timed(passwd);
        if (md5.isEmpty()) {
            throw new Refusal("10002", "empty password");
        }
        return md5;
    }

    /** Decrypts an RSAEncode text and checks the time after its last '|'. */
    private String timed(String cipherText) throws Refusal {
        try {
            byte[] data = Base64.getDecoder().decode(cipherText == null ? "" : cipherText);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            cipher.init(Cipher.DECRYPT_MODE, appKeys.getPrivate());
            int block = (((RSAKey) appKeys.getPrivate()).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                plain.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            String text = plain.toString(StandardCharsets.UTF_8.name());
            int bar = text.lastIndexOf('|');
            long seconds = Long.parseLong(text.substring(bar + 1));
            if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > PASSWORD_TIME_WINDOW_SECONDS) {
                throw new Refusal("10002", "encrypted value out of date");
            }
            return text.substring(0, bar);
        } catch (Refusal refusal) {
            throw refusal;
        } catch (Exception e) {
            throw new Refusal("10002", "encrypted value unreadable");
        }
    }

    // ---- bills ----

    private JSONObject newBill(Map<String, String> p) throws Exception {
        Login payer = byToken(p.containsKey("openid") ? p.get("openid") : p.get("userid"), p.get("token"), "10071");
        Map<String, String> bill = new HashMap<>();
        for (String key : new String[]{"product_id", "amount", "currency", "order_id", "pay_type"}) {
            bill.put(key, required(p, key));
        }
        for (String key : new String[]{"server_id", "roleid", "callback_url", "ext_info"}) {
            bill.put(key, p.containsKey(key) ? p.get(key) : "");
        }
        bill.put("bill_id", nextId("BILL"));
        bill.put("userid", payer.user.userid);
        bill.put("state", "created");
        bills.put(bill.get("bill_id"), bill);
        JSONObject reply = put(new JSONObject(), "bill_id", bill.get("bill_id"), "order_id", bill.get("order_id"),
                "product_id", bill.get("product_id"), "amount", bill.get("amount"), "currency", bill.get("currency"));
        if ("googlepay".equals(bill.get("pay_type"))) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            cipher.init(Cipher.ENCRYPT_MODE, appKeys.getPrivate());
            byte[] sealed = cipher.doFinal(bill.get("bill_id").getBytes(StandardCharsets.UTF_8));
            put(reply, "encrypted_publickey", Base64.getEncoder().encodeToString(sealed),
                    "isOfferPersonalized", "false", "oldPurchaseToken", "");
        }
        return reply;
    }

    /** The bill must exist, belong to the payer and be for the product the receipt names. */
    private JSONObject checkReceipt(String path, Map<String, String> p) throws Exception {
        Login payer = byToken(p.containsKey("openid") ? p.get("openid") : p.get("userid"), p.get("token"), "10071");
        Map<String, String> bill = bills.get(p.get("bill_id"));
        if (bill == null) {
            throw new Refusal("10035", "bill not found");
        }
        if (!bill.get("userid").equals(payer.user.userid)) {
            throw new Refusal("10039", "the bill belongs to another account");
        }
        String product;
        // signed_data is read as plain JSON only for its product id, and no signature on it is
        // checked; for Xiaomi the product_id parameter is taken as sent.
        if (path.contains("google")) {
            product = new JSONObject(required(p, "signed_data")).getJSONArray("productIds").optString(0);
        } else if (path.contains("HuaWei")) {
            product = new JSONObject(required(p, "signed_data")).optString("productId");
        } else {
            product = p.get("product_id");
        }
        if (!bill.get("product_id").equals(product)) {
            throw new Refusal("10041", "the receipt is for another product");
        }
        bill.put("state", "paid");
        if (p.containsKey("check_type")) {
            bill.put("check_type", p.get("check_type"));
        }
        return new JSONObject();
    }

    // ---- helpers ----

    private static String required(Map<String, String> p, String key) throws Refusal {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal("10002", "missing " + key);
        }
        return value;
    }

    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\."), right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parse(left[i]) : 0, r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String nextId(String prefix) {
        return prefix + (++serial);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject put(JSONObject object, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static void readParams(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
