/*
 * Replacement-server stub (tests and runs only, not part of the app): the sign-in server, a plain
 * stand-in for the test accounts of data/users.tsv. Paths under /US_NEW/app/:
 *   login?f=ar&q=Q       account login (username or phone, password); Q = the app's encrypted query
 *   autologin?f=ar&q=Q   login with uid + sid (or username + password)
 *   logout?f=ar&q=Q      uid + sid
 *   mobilecode?phone=&type=   "sends" the code: answers the token that goes with the phone login
 *   mobilelogin?phone=&code=&token=   phone login
 *   vuser?f=ar&q=Q       a temporary (not logged-in) billing user for the device of Q's dev_id
 * Q is Base64 of the DES (ECB, PKCS5) encryption of the parameter text with the app's key (KuwoDES).
 * Answers are JSON: {"result":"ok","uid","sid","username","nickname","phone","vip":[]} or
 * {"result":"fail","errno","msg"}; vuser answers {"result":"succ","vid","vSid","status"}.
 * A session id is derived from the uid (sessionOf), so sessions outlive a restart of this server.
 * Also /2000002/code.html: the scan-login page of the login dialog (no phone can scan it here).
 */
package cn.zenrevik.stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AccountHandler extends StubHandler {
    private static final byte[] KEY = "zenrevik".getBytes(StandardCharsets.US_ASCII);

    public AccountHandler(Catalog catalog) {
        super(catalog);
    }

    /** The session id the stand-in gives uid. */
    public static String sessionOf(long uid) {
        return digest("stub-session:" + uid);
    }

    static String digest(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", d[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parameters of an encrypted query q (url-decoded). */
    static Map<String, String> decodeQuery(String q) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (q == null || q.isEmpty()) {
            return params;
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        String text = new String(cipher.doFinal(Base64.getDecoder().decode(q)), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException e) {
                    // left as sent
                }
                params.put(pair.substring(0, eq), value);
            }
        }
        return params;
    }

    @Override
    protected void answer(Request request) throws Exception {
        String path = request.exchange.getRequestURI().getPath();
        if (path.endsWith("/code.html")) {
            request.send(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>"
                    + "<h1>扫码登录</h1><p>请用手机扫码登录（本地替代服务器：无法扫码，请用账号或手机号登录）</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String op = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = decodeQuery(request.rawParam("q"));
        if ("login".equals(op)) {
            request.sendJson(passwordLogin(q.get("username"), q.get("password")));
        } else if ("autologin".equals(op)) {
            Catalog.Row user = catalog.find("users", "uid", String.valueOf(q.get("uid")));
            if (user != null && sessionOf(user.getInt("uid")).equals(q.get("sid"))) {
                request.sendJson(ok(user));
            } else if (q.get("password") != null && !q.get("password").isEmpty() && !"null".equals(q.get("password"))) {
                request.sendJson(passwordLogin(q.get("username"), q.get("password")));
            } else {
                request.sendJson(fail("3", "登录已过期，请重新登录"));
            }
        } else if ("logout".equals(op)) {
            Catalog.Row user = catalog.find("users", "uid", String.valueOf(q.get("uid")));
            if (user != null && sessionOf(user.getInt("uid")).equals(q.get("sid"))) {
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("result", "ok");
                request.sendJson(answer);
            } else {
                request.sendJson(fail("3", "未登录"));
            }
        } else if ("mobilecode".equals(op)) {
            String phone = request.param("phone", "");
            if (catalog.find("users", "phone", phone) == null) {
                request.sendJson(fail("4", "该手机号未注册"));
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("result", "ok");
            answer.put("token", digest("stub-token:" + phone));
            request.sendJson(answer);
        } else if ("mobilelogin".equals(op)) {
            String phone = request.param("phone", "");
            Catalog.Row user = catalog.find("users", "phone", phone);
            if (user == null || !user.get("code").equals(request.param("code", ""))
                    || !digest("stub-token:" + phone).equals(request.param("token", ""))) {
                request.sendJson(fail("1", "参数错误"));
                return;
            }
            request.sendJson(ok(user));
        } else if ("vuser".equals(op)) {
            String dev = q.containsKey("dev_id") ? q.get("dev_id") : "0";
            long vid = 800000 + Math.abs((long) dev.hashCode()) % 100000;
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("result", "succ");
            answer.put("vid", vid);
            answer.put("vSid", sessionOf(vid));
            answer.put("status", "0");
            request.sendJson(answer);
        } else {
            request.sendText(404, "no such request");
        }
    }

    private Map<String, Object> passwordLogin(String name, String base64Password) {
        if (name == null || base64Password == null) {
            return fail("1", "参数错误");
        }
        String password;
        try {
            password = new String(Base64.getDecoder().decode(base64Password.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return fail("1", "参数错误");
        }
        Catalog.Row user = catalog.find("users", "username", name);
        if (user == null) {
            user = catalog.find("users", "phone", name);
        }
        if (user == null || !user.get("password").equals(password)) {
            return fail("2", "用户名或密码错误");
        }
        return ok(user);
    }

    private static Map<String, Object> ok(Catalog.Row user) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result", "ok");
        answer.put("uid", user.getInt("uid"));
        answer.put("sid", sessionOf(user.getInt("uid")));
        answer.put("username", user.get("username"));
        answer.put("nickname", user.get("nickname"));
        answer.put("phone", user.get("phone"));
        answer.put("vip", new ArrayList<Object>());
        return answer;
    }

    private static Map<String, Object> fail(String errno, String msg) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result", "fail");
        answer.put("errno", errno);
        answer.put("msg", msg);
        return answer;
    }
}
