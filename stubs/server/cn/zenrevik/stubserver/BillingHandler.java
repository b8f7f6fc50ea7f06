/*
 * Replacement-server stub (tests and runs only, not part of the app): the billing server, a plain
 * stand-in that answers UNPAID for everyone: nobody is a VIP, nothing has been bought, the download
 * quota is empty. Paths:
 *   /vip/vipinfo?uid&sid            {"result":"ok","servertime","vip":[],"carvip":[]}
 *   /vip/auth?uid&sid&tmp&action&rids   per song and quality (L,H,S,F) the charge type for play and
 *                                   download, from the song's pay bits in data/songs.tsv: VIP-only or
 *                                   VIP-quality songs VIP; charged play SONG; charged download SONG;
 *                                   download in S/F VIP; else FREE
 *   /vip/payaccess?uid&sid&tmp&type&rids   {"result":"ok","uservip":[],"vip":[rids],"service":[rids]}
 *   /vip/deduct?uid&sid&rids        refused (no VIP)
 *   /vip/bind?uid&sid&vid&vsid      refused (the temporary user has no VIP to bind)
 *   /u.dc?type=updatedc...          the VIP balance sync: "key=value" lines joined by CRLF, values
 *                                   encrypted as the app's SecurityCoder does (AES/ECB of MD5("")
 *                                   key, Base64): vip_type -1 (no VIP), vip_expire 0, dcinfo 0;0;0
 *   /Car_Pay/index.html, faq.html   the VIP pay page and its FAQ (no payment is possible here)
 */
package cn.zenrevik.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BillingHandler extends StubHandler {
    private static final int PAY_PLAY_CHARGED = 0x1;
    private static final int PAY_DOWNLOAD_CHARGED = 0x2;
    private static final int PAY_VIP_QUALITY = 0x4;
    private static final int PAY_VIP_ONLY = 0x8;

    public BillingHandler(Catalog catalog) {
        super(catalog);
    }

    /** SecurityCoder.encrypt(text, "") of the app. */
    static String encrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(new byte[0]);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private int payOf(String rid) {
        Catalog.Row song = catalog.find("songs", "rid", rid);
        return song == null ? 0 : song.getInt("pay");
    }

    private List<String> rids(Request request) {
        List<String> rids = new ArrayList<String>();
        for (String rid : request.param("rids", "").split(",")) {
            if (!rid.trim().isEmpty()) {
                rids.add(rid.trim());
            }
        }
        return rids;
    }

    @Override
    protected void answer(Request request) throws Exception {
        String path = request.exchange.getRequestURI().getPath();
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (path.startsWith("/Car_Pay/")) {
            String title = path.endsWith("faq.html") ? "常见问题" : "车载VIP";
            request.send(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body><h1>" + title
                    + "</h1><p>本地替代服务器：这里不能付费。</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/u.dc")) {
            String text = "result=\r\nvip_type=" + encrypt("-1") + "\r\nvip_expire=" + encrypt("0")
                    + "\r\ndcinfo=" + encrypt("mkv-0;mkv-0;mkv-0");
            request.sendText(200, text);
            return;
        }
        String op = path.substring(path.lastIndexOf('/') + 1);
        if ("vipinfo".equals(op)) {
            long uid = request.intParam("uid", 0);
            if (uid <= 0 || !AccountHandler.sessionOf(uid).equals(request.param("sid", ""))) {
                answer.put("result", "fail");
                answer.put("msg", "登录已失效");
            } else {
                answer.put("result", "ok");
                answer.put("servertime", System.currentTimeMillis());
                answer.put("vip", new ArrayList<Object>());
                answer.put("carvip", new ArrayList<Object>());
            }
        } else if ("auth".equals(op)) {
            List<Object> songs = new ArrayList<Object>();
            for (String rid : rids(request)) {
                int pay = payOf(rid);
                List<Object> auths = new ArrayList<Object>();
                for (String q : new String[]{"L", "H", "S", "F"}) {
                    boolean vipQuality = q.equals("S") || q.equals("F");
                    String play = (pay & (PAY_VIP_ONLY | PAY_VIP_QUALITY)) != 0 ? "VIP"
                            : (pay & PAY_PLAY_CHARGED) != 0 ? "SONG" : "FREE";
                    String download = (pay & (PAY_VIP_ONLY | PAY_VIP_QUALITY)) != 0 ? "VIP"
                            : (pay & PAY_DOWNLOAD_CHARGED) != 0 ? "SONG" : vipQuality ? "VIP" : "FREE";
                    Map<String, Object> auth = new LinkedHashMap<String, Object>();
                    auth.put("q", q);
                    auth.put("play", play);
                    auth.put("download", download);
                    auth.put("price", play.equals("FREE") && download.equals("FREE") ? 0 : 1);
                    auths.add(auth);
                }
                Map<String, Object> song = new LinkedHashMap<String, Object>();
                song.put("rid", Long.parseLong(rid));
                song.put("auth", auths);
                songs.add(song);
            }
            answer.put("result", "ok");
            answer.put("servertime", System.currentTimeMillis());
            answer.put("songs", songs);
        } else if ("payaccess".equals(op)) {
            List<Object> vip = new ArrayList<Object>();
            List<Object> service = new ArrayList<Object>();
            for (String rid : rids(request)) {
                int pay = payOf(rid);
                if ((pay & (PAY_VIP_ONLY | PAY_VIP_QUALITY)) != 0) {
                    vip.add(Long.parseLong(rid));
                } else if ((pay & PAY_PLAY_CHARGED) != 0) {
                    service.add(Long.parseLong(rid));
                }
            }
            answer.put("result", "ok");
            answer.put("uservip", new ArrayList<Object>());
            answer.put("vip", vip);
            answer.put("service", service);
        } else if ("deduct".equals(op) || "bind".equals(op)) {
            answer.put("result", "fail");
            answer.put("msg", "未开通会员");
        } else {
            request.sendText(404, "no such request");
            return;
        }
        request.sendJson(answer);
    }
}
