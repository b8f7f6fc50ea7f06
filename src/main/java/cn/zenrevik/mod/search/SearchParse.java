/*
 * Turns the JSON text of an online search response into OnlineRootInfo trees, choosing a parser
 * from the OnlineType of the search. parseSearchBytes and parseSearchResult are the entry points.
 * They route song-style searches to parseMusicList and artist, album, MV and playlist searches to
 * their own result parsers. Each result parser walks a JSON array and hands every element to an
 * item parser, which fills a bean from optString fields. Parse errors are mostly swallowed, so
 * callers get null, an empty root or partly filled items rather than exceptions.
 */
package cn.zenrevik.mod.search;

import android.text.TextUtils;

import cn.zenrevik.base.bean.online.OnlineList;
import cn.zenrevik.base.bean.online.OnlineMusic;
import cn.zenrevik.base.bean.online.OnlineMv;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.mod.quku.OnlineType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParse {

    /**
     * Returns 0 for null, empty or non-numeric text, so "245" gives 245 while "abc" or "" gives 0;
     * callers cannot tell a real zero from a failed parse.
     */
    public static int parseIntSafe(String intstr) {
        int num = 0;
        if (!TextUtils.isEmpty(intstr)) {
            try {
                num = Integer.parseInt(intstr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Like parseIntSafe but with a caller-chosen fallback, e.g. ("x", 5) returns 5 and ("", 5)
     * returns 5.
     */
    public static int parseIntOrDefault(String intstr, int defvalue) {
        int num = defvalue;
        if (!TextUtils.isEmpty(intstr)) {
            try {
                num = Integer.parseInt(intstr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Returns null when the text is empty, when it is not a JSON object, or when the type matches
     * none of the branches below.
     */
    public static OnlineRootInfo parseSearchResult(String json, OnlineType type) {
        OnlineRootInfo searchResult = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                // All four song-style searches share one response shape (HIT plus abslist), so
                // they share one parser.
                if (type == OnlineType.SEARCH_ALL
                        || type == OnlineType.SEARCH_SONGNAME
                        || type == OnlineType.SEARCH_LRCCONTENT
                        || type == OnlineType.SEARCH_THEME) {
                    searchResult = parseMusicList(object);
                } else if (type == OnlineType.SEARCH_ARTIST) {
                    searchResult = parseArtistResult(object);
                } else if (type == OnlineType.SEARCH_ALBUM) {
                    searchResult = parseAlbumResult(object);
                } else if (type == OnlineType.SEARCH_MV) {
                    searchResult = parseMvResult(object);
                } else if (type == OnlineType.SEARCH_PLAYLIST) {
                    searchResult = parsePlaylistResult(object);
                }
            } catch (JSONException e) {
            }
        }
        return searchResult;
    }

    // 解析歌曲列表
    private static OnlineRootInfo parseMusicList(JSONObject result) {
        OnlineRootInfo musicList = null;
        try {
            int hit = 0;
            try {
                // getString throws when HIT is absent; that is caught here so hit stays 0 and the
                // method returns null.
                hit = Integer.parseInt(result.getString("HIT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (hit == 0) {
                return musicList;
            }
            // The root is created before abslist is read, so a missing abslist or a bad element
            // falls into the outer catch and yields an empty, non-null root.
            musicList = new OnlineRootInfo();

            JSONArray array = result.getJSONArray("abslist");
            OnlineMusic music = new OnlineMusic();
            music.setType("music");
            // Count is the number of items in this page of abslist, while total is the server's
            // overall HIT count. Items later dropped for a bad rid are still counted in count.
            music.setCount(array.length());
            music.setTotal(hit);
            for (int i = 0; i < array.length(); i++) {
                JSONObject irm = array.getJSONObject(i);
                MusicInfo ki = parseMusicItem(irm);
                if (ki != null) {
                    music.add(ki);
                }
            }
            musicList.add(music);
        } catch (Exception e) {
        }

        return musicList;
    }

    public static OnlineRootInfo parseSearchBytes(byte[] bytes, OnlineType type) {
        // Decodes with the platform default charset and logs the whole response body before
        // parsing.
        String json = new String(bytes);
        LogMgr.d("OnlineParserSearch", "json: " + json);
        return parseSearchResult(json, type);
    }

    /**
     * Images are built by plain concatenation, so with BASEPICPATH missing (optString gives "")
     * the URL is just PICPATH.
     */
    public static BaseQukuItem parseArtistItem(JSONObject object,
            String picBasePath) {
        ArtistInfo artist = new ArtistInfo();
        artist.setId(object.optString("ARTISTID"));
        artist.setName(object.optString("ARTIST"));
        artist.setImageUrl(picBasePath + object.optString("PICPATH"));
        artist.setMusicCount(object.optString("SONGNUM"));
        artist.setAlbumCount(object.optString("ALBUMNUM"));
        artist.setMvCount(object.optString("MVNUM"));
        artist.setRadioId(object.optString("RADIO_ID"));
        return artist;
    }

    private static long parseLongSafe(String longstr) {
        long num = 0;
        if (!TextUtils.isEmpty(longstr)) {
            try {
                num = Long.parseLong(longstr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    private static BaseQukuItem parseAlbumItem(JSONObject object, String picBasePath) {
        AlbumInfo album = new AlbumInfo();
        album.setId(object.optString("albumid"));
        try {
            // A missing artistid gives "" and Long.valueOf throws, which leaves the artist id
            // unset instead of failing the album.
            album.setArtistId(Long.valueOf(object.optString("artistid")));
        } catch (NumberFormatException e) {

        }
        album.setName(object.optString("name"));
        album.setArtist(object.optString("artist"));
        album.setImageUrl(picBasePath + object.optString("pic"));
        album.setScore(object.optString("score"));
        album.setIsNew(object.optString("new"));
        album.setPublish(object.optString("pub"));
        album.setMusicCount(object.optString("musiccnt"));
        album.setCompany(object.optString("company"));
        try {
            album.setPay(object.optInt("PAY"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return album;
    }

    /**
     * Returns null for a null object or when MUSICRID does not yield a rid, and the list parser
     * skips such items.
     */
    private static MusicInfo parseMusicItem(JSONObject object) {
        MusicInfo music = null;
        if (object != null) {
            music = new MusicInfo();
            long musicrid = parseMusicRid(object.optString("MUSICRID"));
            music.setRid(musicrid);
            // The rid from parseMusicRid is -1 exactly when the id could not be read, so -1 acts
            // as the reject marker here.
            if (music.getRid() != -1) {
                // Only the &quot; and &nbsp; entities are decoded. FORMAT, TAG and MVQUALITY
                // decode &quot; only.
                music.setName(object
                        .optString("SONGNAME")
                        .replaceAll("&quot;", "\"")
                        .replaceAll("&nbsp;", " "));
                music.setArtist(object.optString("ARTIST")
                        .replaceAll("&quot;", "\"")
                        .replaceAll("&nbsp;", " "));
                music.setAlbum(object.optString("ALBUM")
                        .replaceAll("&quot;", "\"")
                        .replaceAll("&nbsp;", " "));
                music.setFormat(object.optString("FORMAT").replaceAll("&quot;", "\""));
                // DURATION arrives as text; "245" becomes 245 and a missing value becomes 0.
                music.setDuration(parseIntSafe(object.optString("DURATION")));
                music.setTag(object.optString("TAG").replaceAll("&quot;", "\""));
                music.setMvFlag(object.optString("MVFLAG"));
                music.setMvQuality(object.optString("MVQUALITY").replaceAll("&quot;", "\""));
                if (object.has("PAY")) {
                    // The value is parsed as a long and then narrowed to int.
                    music.setPay((int) parseLongSafe(object.optString("PAY")));
                }
                music.setCarType(parseIntOrDefault(object.optString("cartype"), 0));
                if (object.has("UPLOADER")) {
                    String uploader = object.optString("UPLOADER");
                    if (uploader == null) {
                        uploader = "";
                    }
                    String value = uploader.replace("&quot;", "\"");
                    music.setUploader(value);

                }
                if (object.has("UPTIME")) {
                    String uptime = object.optString("UPTIME");
                    if (uptime == null) {
                        uptime = "";
                    }
                    uptime = uptime.replace("&quot;", "\"");
                    music.setUptime(uptime);
                }
                // pay_flag is applied after PAY, so when both keys exist pay_flag's value is the
                // one kept.
                if (object.has("pay_flag")) {
                    music.setPay((int) parseLongSafe(object.optString("pay_flag")));
                }
                music.setCarType(parseIntOrDefault(object.optString("cartype"), 0));
            } else {
                // no valid rid: the item is dropped
                music = null;
            }
        }
        return music;
    }

    /**
     * For "MUSIC_12345" this skips the six-character prefix and returns 12345. Empty input, input
     * without "MUSIC_", or a non-numeric tail returns -1.
     */
    private static long parseMusicRid(String musicrid) {
        long rid = -1;
        if (!TextUtils.isEmpty(musicrid) && musicrid.indexOf("MUSIC_") >= 0) {
            try {
                rid = Long.parseLong(musicrid.substring("MUSIC_".length(),
                        musicrid.length()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return rid;
    }

    /**
     * The artist list is added to the root only after the loop finishes. So a JSONException on any
     * element leaves the root empty, even if earlier artists were parsed.
     */
    private static OnlineRootInfo parseArtistResult(JSONObject result) {
        OnlineRootInfo rootList = new OnlineRootInfo();
        OnlineList sub = new OnlineList();
        sub.setName("");
        sub.setType("artist");
        try {
            // optInt gives 0 when HIT is missing or unparsable, which skips the list and returns
            // an empty root.
            int total = result.optInt("HIT");
            String basePath = result.optString("BASEPICPATH");
            if (total > 0) {
                JSONArray array = result.optJSONArray("abslist");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    BaseQukuItem artist = parseArtistItem(item, basePath);
                    if (artist != null) {
                        sub.add(artist);
                    }
                }
                rootList.add(sub);
            }
        } catch (JSONException e) {
        }
        return rootList;
    }

    /**
     * For "MV_678" the id after the first underscore, "678", becomes the rid. Without an
     * underscore, indexOf gives -1, so the whole string is tested. A rid that
     * StringUtils.isNumeric rejects is left unset.
     */
    private static BaseQukuItem parseMvItem(JSONObject mvJson, String basePicPath) {
        MvInfo mvInfo = new MvInfo();
        String musicOd = mvJson.optString("MUSICRID");
        String mvId = musicOd.substring(musicOd.indexOf("_") + 1);
        if (StringUtils.isNumeric(mvId)) {
            mvInfo.setRid(Long.valueOf(mvId));
        }
        mvInfo.setMvFlag("1"); // mv
        mvInfo.setName(mvJson.optString("SONGNAME"));
        mvInfo.setArtist(mvJson.optString("ARTIST"));
        mvInfo.setImageUrl(basePicPath + mvJson.optString("MVPIC"));
        mvInfo.setMvQuality(mvJson.optString("MVQUALITY"));
        mvInfo.setAlbum(mvJson.optString("ALBUM"));
        try {
            // Any failure to read DURATION, including an empty string, leaves the duration unset
            // rather than dropping the MV.
            mvInfo.setDuration(Integer.valueOf(mvJson.optString("DURATION")));
        } catch (Exception e) {
        }
        return mvInfo;
    }

    /**
     * Album responses use lowercase keys, total and albumlist, instead of the HIT and abslist used
     * by the other search types.
     */
    private static OnlineRootInfo parseAlbumResult(JSONObject result) {
        OnlineRootInfo rootList = new OnlineRootInfo();
        OnlineList sub = new OnlineList();
        sub.setName("");
        try {
            int total = result.optInt("total");
            String basePicPath = result.optString("BASEPICPATH");
            if (total > 0) {
                JSONArray array = result.optJSONArray("albumlist");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    BaseQukuItem album = parseAlbumItem(item, basePicPath);
                    if (album != null) {
                        sub.add(album);
                    }
                }
                // As with artists, an exception partway through the loop keeps the sub list out of
                // the root, so the caller sees no albums at all.
                rootList.add(sub);
            }
        } catch (JSONException e) {
        }
        return rootList;
    }

    /**
     * The list is an OnlineMv instead of an OnlineList, and its items come from parseMvItem with
     * the response's BASEPICPATH prefixed to each MVPIC.
     */
    private static OnlineRootInfo parseMvResult(JSONObject result) {
        OnlineRootInfo rootList = new OnlineRootInfo();
        OnlineMv mv = new OnlineMv();
        mv.setName("");
        try {
            int total = result.optInt("HIT");
            String basePicPath = result.optString("BASEPICPATH");
            if (total > 0) {
                JSONArray array = result.optJSONArray("abslist");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    BaseQukuItem mvinfo = parseMvItem(item, basePicPath);
                    if (mvinfo != null) {
                        mv.add(mvinfo);
                    }
                }
                rootList.add(mv);
            }
        } catch (JSONException e) {
        }
        return rootList;
    }

    private static OnlineRootInfo parsePlaylistResult(JSONObject result) {
        OnlineRootInfo rootList = new OnlineRootInfo();
        OnlineList sub = new OnlineList();
        sub.setName("");
        try {
            // Playlist responses read no BASEPICPATH, so item images are taken as given.
            int total = result.optInt("HIT");
            if (total > 0) {
                JSONArray array = result.optJSONArray("abslist");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    SongListInfo songlist = parsePlaylistItem(item);
                    if (songlist != null) {
                        sub.add(songlist);
                    }
                }
                rootList.add(sub);
            }
        } catch (JSONException e) {
        }
        return rootList;
    }

    /**
     * The pic value is stored without any base path prefix. The intro text fills both intro and
     * description, and every item gets the same digest string "8".
     */
    private static SongListInfo parsePlaylistItem(JSONObject item) {
        SongListInfo songlist = new SongListInfo();
        songlist.setImageUrl(item.optString("pic"));
        songlist.setIntro(item.optString("intro"));
        songlist.setDescription(item.optString("intro"));
        songlist.setId(item.optString("playlistid"));
        songlist.setName(item.optString("name"));
        songlist.setSongListDigest("8");
        return songlist;
    }
}
