package cn.zenrevik.mod.radio;

import android.util.Xml;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a radio channel's songs from the radio server's XML:
 * <pre>
 * &lt;radio cid="302" name="..."&gt;
 *   &lt;music rid="1001" name="..." artist="..." album="..." duration="215" pay="0" mv="1"/&gt; ...
 * &lt;/radio&gt;
 * </pre>
 * The channel being played is kept in radioName / radioId / radioIndex (its tile in the radio page).
 */
public class RadioXmlParser {

    private static final String TAG = "RadioXmlParser";

    public static String radioName;
    public static long radioId;
    public static int radioIndex;

    /** The songs of the answer, in order; null when it can't be read. */
    public static List<Music> parse(byte[] xml) {
        if (xml == null) {
            return null;
        }
        List<Music> musics = new ArrayList<Music>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml), "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "music".equals(parser.getName())) {
                    Music music = new Music();
                    music.rid = parseLong(parser.getAttributeValue(null, "rid"));
                    music.name = parser.getAttributeValue(null, "name");
                    music.artist = parser.getAttributeValue(null, "artist");
                    music.album = parser.getAttributeValue(null, "album");
                    music.duration = (int) parseLong(parser.getAttributeValue(null, "duration"));
                    music.pay = (int) parseLong(parser.getAttributeValue(null, "pay"));
                    music.hasMv = "1".equals(parser.getAttributeValue(null, "mv"));
                    if (music.rid > 0) {
                        musics.add(music);
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            LogMgr.e(TAG, "bad radio answer: " + e.getMessage());
            return null;
        }
        return musics;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
