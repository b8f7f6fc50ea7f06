/*
 * Replacement-server stub (tests and runs only, not part of the app): /upgrade, the update server that
 * UpgradeManager asks. It answers the newest release of data/upgrade.tsv as "KEY=value" lines
 * (VERSION_CODE, FORCE, TYPE, URL); the package url is made absolute against this server.
 */
package cn.zenrevik.stubserver;

public class UpgradeHandler extends StubHandler {

    public UpgradeHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        Catalog.Row newest = null;
        for (Catalog.Row row : catalog.table("upgrade")) {
            if (newest == null || row.getInt("version_code") > newest.getInt("version_code")) {
                newest = row;
            }
        }
        if (newest == null) {
            request.sendText(200, "VERSION_CODE=0\n");
            return;
        }
        String url = newest.get("url");
        if (url.startsWith("/")) {
            url = request.baseUrl() + url;
        }
        request.sendText(200, "VERSION_CODE=" + newest.get("version_code") + "\n"
                + "FORCE=" + newest.get("force") + "\n"
                + "TYPE=" + newest.get("type") + "\n"
                + "URL=" + url + "\n");
    }
}
