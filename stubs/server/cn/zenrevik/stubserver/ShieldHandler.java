/*
 * Replacement-server stub (tests and runs only, not part of the app): /EcomResourceServer/hideAd.do, the
 * feature switches (KuwoUrl.UrlDef.HIDEAD_URL) as the XML ShieldParamHandler reads:
 * <root><Name showAd="N"/>...</root>, one element per line of data/shield.tsv.
 */
package cn.zenrevik.stubserver;

import java.nio.charset.StandardCharsets;

public class ShieldHandler extends StubHandler {

    public ShieldHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        for (Catalog.Row row : catalog.table("shield")) {
            xml.append('<').append(row.get("name")).append(" showAd=\"").append(row.get("showAd")).append("\"/>");
        }
        xml.append("</root>");
        request.send(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }
}
