package cn.zenrevik.mod.quku;

import android.text.TextUtils;

import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineList;
import cn.zenrevik.base.bean.online.OnlineMusic;
import cn.zenrevik.base.bean.online.OnlineMv;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.bean.quku.MvPlInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.mod.search.SearchParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Turns a raw online answer into an OnlineRootInfo. Searches are read by SearchParse; library pages
 * (areas, the pay library, song lists, the songs of an artist or album) are JSON:
 * <pre>
 * {"BASEPICPATH": "http://.../pic/",             prefix of every "pic"
 *  "baseinfo": {item},                            the item the page is about (song list, artist, album)
 *  "sections": [{"type": "music|mv|list", "name": "...", "total": 33, "list": [{item}, ...]}]}
 * </pre>
 * An item has "kind" (music, mv, songlist, album, artist, radio, mvlist), "id", "name", "pic", "intro",
 * "digest" and the fields of its kind. Gives null for no data or malformed JSON.
 */
public class ResultParser {

    private static final String TAG = "ResultParser";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ResultParser() {
    }

    public static OnlineRootInfo parseResult(OnlineType type, byte[] data) {
        if (data == null || type == null) {
            return null;
        }
        switch (type) {
            case SEARCH_ALL:
            case SEARCH_SONGNAME:
            case SEARCH_LRCCONTENT:
            case SEARCH_THEME:
            case SEARCH_ARTIST:
            case SEARCH_ALBUM:
            case SEARCH_MV:
            case SEARCH_PLAYLIST:
                return SearchParse.parseSearchBytes(data, type);
            default:
                return parseLibrary(new String(data, UTF8));
        }
    }

    private static OnlineRootInfo parseLibrary(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            String picBase = object.optString("BASEPICPATH");
            OnlineRootInfo root = new OnlineRootInfo();
            JSONObject baseInfo = object.optJSONObject("baseinfo");
            if (baseInfo != null) {
                root.setBaseInfo(parseItem(baseInfo, picBase));
            }
            JSONArray sections = object.optJSONArray("sections");
            for (int i = 0; sections != null && i < sections.length(); i++) {
                JSONObject sectionJson = sections.getJSONObject(i);
                BaseOnlineSection section = createSection(sectionJson.optString("type"));
                section.setType(sectionJson.optString("type"));
                section.setName(sectionJson.optString("name"));
                section.setTotal(sectionJson.optInt("total"));
                JSONArray list = sectionJson.optJSONArray("list");
                for (int j = 0; list != null && j < list.length(); j++) {
                    BaseQukuItem item = parseItem(list.getJSONObject(j), picBase);
                    if (item != null) {
                        section.add(item);
                    }
                }
                section.setCount(section.getItems().size());
                root.add(section);
            }
            return root;
        } catch (JSONException e) {
            LogMgr.e(TAG, "bad answer: " + e.getMessage());
            return null;
        }
    }

    private static BaseOnlineSection createSection(String type) {
        if ("music".equals(type)) {
            return new OnlineMusic();
        } else if ("mv".equals(type)) {
            return new OnlineMv();
        }
        return new OnlineList();
    }

    /** One item by its kind; null for a kind this app doesn't show. */
    private static BaseQukuItem parseItem(JSONObject json, String picBase) {
        String kind = json.optString("kind");
        String digest = json.optString("digest");
        BaseQukuItem item;
        if ("music".equals(kind) || "mv".equals(kind)) {
            MusicInfo music = "mv".equals(kind) ? new MvInfo() : new MusicInfo();
            music.setRid(json.optLong("rid"));
            music.setArtist(json.optString("artist"));
            music.setAlbum(json.optString("album"));
            music.setDuration(json.optInt("duration"));
            music.setPay(json.optInt("pay"));
            music.setFormat(json.optString("format"));
            music.setMvFlag("mv".equals(kind) ? "1" : json.optString("mvflag"));
            music.setMvQuality(json.optString("mvquality"));
            item = music;
        } else if ("songlist".equals(kind)) {
            SongListInfo songList = new SongListInfo();
            songList.setDescription(json.optString("intro"));
            songList.setSongListDigest(digest);
            item = songList;
        } else if ("album".equals(kind)) {
            AlbumInfo album = new AlbumInfo();
            album.setArtist(json.optString("artist"));
            album.setArtistId(json.optLong("artistid"));
            album.setPublish(json.optString("pub"));
            album.setCompany(json.optString("company"));
            album.setMusicCount(json.optString("musiccnt"));
            album.setScore(json.optString("score"));
            album.setPay(json.optInt("pay"));
            album.setAlbumDigest(digest);
            item = album;
        } else if ("artist".equals(kind)) {
            ArtistInfo artist = new ArtistInfo();
            artist.setMusicCount(json.optString("musiccnt"));
            artist.setAlbumCount(json.optString("albumcnt"));
            artist.setMvCount(json.optString("mvcnt"));
            artist.setRadioId(json.optString("radioid"));
            artist.setArtistDigest(digest);
            item = artist;
        } else if ("radio".equals(kind)) {
            RadioInfo radio = new RadioInfo();
            radio.setCid(json.optInt("cid"));
            item = radio;
        } else if ("mvlist".equals(kind)) {
            MvPlInfo mvList = new MvPlInfo();
            mvList.setMvPlDigest(digest);
            item = mvList;
        } else {
            return null;
        }
        item.setId(json.optString("id"));
        item.setName(json.optString("name"));
        item.setIntro(json.optString("intro"));
        item.setDigest(digest);
        String pic = json.optString("pic");
        if (!TextUtils.isEmpty(pic)) {
            item.setImageUrl(picBase + pic);
        }
        return item;
    }
}
