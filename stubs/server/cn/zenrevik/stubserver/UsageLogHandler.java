/*
 * Replacement-server stub (tests and runs only, not part of the app): the log server. /dosoy, the usage
 * report of HttpUtils.dosoyRequest, and POST /servicelog, the service logs of ServiceLogMgr (one log per
 * line). A plain stand-in: it accepts every report, answers "ok" and keeps the service log lines it got
 * (received()) so that tests and runs can read them.
 */
package cn.zenrevik.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UsageLogHandler extends StubHandler {

    private final List<String> lines = new ArrayList<String>();

    public UsageLogHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        if ("POST".equals(request.exchange.getRequestMethod())) {
            String body = new String(request.body(), StandardCharsets.UTF_8);
            synchronized (lines) {
                for (String line : body.split("\n")) {
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                }
            }
        }
        request.sendText(200, "ok");
    }

    /** The service log lines received so far, oldest first. */
    public List<String> received() {
        synchronized (lines) {
            return new ArrayList<String>(lines);
        }
    }
}
