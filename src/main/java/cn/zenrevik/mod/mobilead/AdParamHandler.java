package cn.zenrevik.mod.mobilead;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the ad configuration, e.g. {@code <mobilead><brands>key,value;x,new,old</brands></mobilead>}:
 * brands is the text of the first brands element (null when there is none).
 */
public class AdParamHandler extends DefaultHandler {

    public String brands;

    private StringBuilder text;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (brands == null && "brands".equalsIgnoreCase(name(localName, qName))) {
            text = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (text != null && "brands".equalsIgnoreCase(name(localName, qName))) {
            brands = text.toString().trim();
            text = null;
        }
    }

    private static String name(String localName, String qName) {
        return localName == null || localName.length() == 0 ? qName : localName;
    }
}
