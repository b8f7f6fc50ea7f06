/*
 * Replacement-server stub (tests and runs only, not part of the app): the ad servers, a plain stand-in
 * that never has an ad. It answers, in the formats the app's parsers read:
 *   POST /access                      splash ads (TencentAdController): {"Error":<report url>,"CurrentTime":s,
 *                                     "FrequencyControlPeriod":0,"Ad":[]}
 *   /MobileAdServer/MobileAdConf      ad configuration (AdDownloadParser): <mobilead/> (no brands)
 *   /audioad/ids?ids=a;b              audio-ad ids (AudioAdUpdateRequestRunner): [{"id":a,"radio_id":"","float_adid":""},..]
 *   /audioad/info?rid=..              one song's audio ad (AudioAdRequestRunner): {"success":"false"}
 *   /adlog, /g.real                   tracking reports and statistics: accepted ("ok")
 * Every request is noted ("<path>?<query> <body>") for tests: received().
 */
package cn.zenrevik.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdHandler extends StubHandler {

    private final List<String> received = new ArrayList<String>();

    public AdHandler(Catalog catalog) {
        super(catalog);
    }

    /** The requests so far, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    @Override
    protected void answer(Request request) throws Exception {
        String path = request.exchange.getRequestURI().getPath();
        String query = request.exchange.getRequestURI().getRawQuery();
        String body = new String(request.body(), StandardCharsets.UTF_8);
        synchronized (this) {
            received.add(path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
        }
        if (path.equals("/access")) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("Error", request.baseUrl() + "/adlog?src=splash");
            reply.put("CurrentTime", System.currentTimeMillis() / 1000);
            reply.put("FrequencyControlPeriod", 0);
            reply.put("Ad", new ArrayList<Object>());
            request.sendJson(reply);
        } else if (path.equals("/MobileAdServer/MobileAdConf")) {
            request.send(200, "text/xml; charset=utf-8",
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?><mobilead/>".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/audioad/ids")) {
            List<Object> ads = new ArrayList<Object>();
            for (String id : request.param("ids", "").split(";")) {
                if (id.matches("\\d+")) {
                    Map<String, Object> ad = new LinkedHashMap<String, Object>();
                    ad.put("id", Long.parseLong(id));
                    ad.put("radio_id", "");
                    ad.put("float_adid", "");
                    ads.add(ad);
                }
            }
            request.sendJson(ads);
        } else if (path.equals("/audioad/info")) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("success", "false");
            request.sendJson(reply);
        } else {
            request.sendText(200, "ok");
        }
    }
}
