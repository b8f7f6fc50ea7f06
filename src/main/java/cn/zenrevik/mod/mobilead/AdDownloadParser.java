package cn.zenrevik.mod.mobilead;

import cn.zenrevik.base.log.LogMgr;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses the downloaded ad configuration (XML, see AdParamHandler).
 */
public class AdDownloadParser {

    /** Null when data is empty or is not well-formed XML. */
    public static AdParamHandler parse(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        AdParamHandler handler = new AdParamHandler();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(data), handler);
        } catch (Exception e) {
            LogMgr.e("AdDownloadParser", "parse failed: " + e);
            return null;
        }
        return handler;
    }
}
