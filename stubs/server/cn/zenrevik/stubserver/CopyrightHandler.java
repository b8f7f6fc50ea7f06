/*
 * Replacement-server stub (tests and runs only, not part of the app): the copyright licence check
 * (/check?version=...). It always refuses: "RESULT=0" and a reason, as CopyrightChecker reads it.
 */
package cn.zenrevik.stubserver;

public class CopyrightHandler extends StubHandler {

    public CopyrightHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        request.sendText(200, "RESULT=0\r\nMSG=no licence for this device");
    }
}
