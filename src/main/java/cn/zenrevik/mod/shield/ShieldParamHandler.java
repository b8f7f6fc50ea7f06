/*
 * A SAX handler that works inside the first "root" element. For each element there, it records the
 * integer showAd attribute in showAdMap, keyed by local name. startDocument resets the position
 * flags, and startElement moves past root and parses the elements within it. The end of root
 * returns to the before-root state.
 */
package cn.zenrevik.mod.shield;

import android.text.TextUtils;

import cn.zenrevik.base.config.ConfMgr;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ShieldParamHandler extends DefaultHandler {
    HashMap showAdMap;
    private final StringBuilder textBuffer = new StringBuilder();
    private boolean beforeRoot;
    private boolean skipping;
    private boolean inElement;

    ShieldParamHandler() {
    }

    private void reset() {
        beforeRoot = true;
        skipping = false;
        inElement = false;
    }

    /**
     * showAdMap is created on the first element inside root, even if that element has no showAd. A
     * later element with the same name overwrites the earlier value. A non-numeric showAd throws
     * NumberFormatException, which is swallowed, so that element is skipped. Only CarKaipingAd is
     * also written to ConfMgr.
     */
    private void parseShowAdAttribute(String localName, String qName, Attributes attributes) {
        if (!isInElement()) {
            return;
        }
        try {
            if (showAdMap == null) {
                showAdMap = new HashMap(16);
            }
            String showAdStr = attributes.getValue("showAd");
            if (!TextUtils.isEmpty(showAdStr)) {
                int showAd = Integer.parseInt(showAdStr);
                showAdMap.put(localName, showAd);
                if ("CarKaipingAd".equalsIgnoreCase(localName)) {
                    ConfMgr.setIntValue("ad", "CarKaipingAd", showAd, false);
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean isInElement() {
        return inElement;
    }

    @Override
    public void characters(char[] srcBuffer, int start, int length) {
        textBuffer.append(srcBuffer, start, length);
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (!beforeRoot && "root".equalsIgnoreCase(localName)) {
            beforeRoot = true;
            skipping = false;
            if (!inElement) {
            }
            inElement = false;
        }
        // The buffer is cleared at every closing tag, so it holds only text read since the last
        // one.
        textBuffer.setLength(0);
    }

    @Override
    public void startDocument() {
        reset();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Elements before the root tag are ignored; the root tag itself only clears beforeRoot.
        if (beforeRoot && "root".equalsIgnoreCase(localName)) {
            beforeRoot = false;
        } else if (!beforeRoot && !skipping) {
            inElement = true;
            parseShowAdAttribute(localName, qName, attributes);
        }
    }
}
