package cn.zenrevik.mod.mvcache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.mod.list.MusicListInner;
import cn.zenrevik.service.DownloadProxy;

/**
 * The MV cache database ("mvcache.db"): the MV downloads under way (DOWNLOAD_TABLE) and the
 * downloaded MVs (CACHED_TABLE), one row per MV and quality.
 */
public class MVCacheDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "MVCacheDBHelper";
    private static final String DB_NAME = "mvcache.db";
    private static final int DB_VERSION = 1;
    public static final String DOWNLOAD_TABLE = "mv_download";
    public static final String CACHED_TABLE = "mv_cached";
    private static final String COLUMNS = "id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER NOT NULL, "
            + "name TEXT, artist TEXT, album TEXT, duration INTEGER, mvquality TEXT, mvresource TEXT, "
            + "imageurl TEXT, filepath TEXT, filesize INTEGER, downsize INTEGER, quality INTEGER)";

    private static MVCacheDBHelper instance;

    private MVCacheDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized MVCacheDBHelper getInstance() {
        if (instance == null) {
            instance = new MVCacheDBHelper(App.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOAD_TABLE + " (" + COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CACHED_TABLE + " (" + COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public MusicList loadDownloadList() {
        return load(DOWNLOAD_TABLE, new MusicListInner(ListType.LIST_DOWNLOAD_UNFINISHED, "mv.download.unfinish"));
    }

    public MusicList loadCachedList() {
        return load(CACHED_TABLE, new MusicListInner(ListType.LIST_DOWNLOAD_FINISHED, "mv.download.finish"));
    }

    private MusicList load(String table, MusicListInner list) {
        List<Music> musics = new ArrayList<Music>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(table, null, null, null, null, null, "id");
            while (c.moveToNext()) {
                musics.add(readMusic(c));
            }
        } catch (Exception e) {
            LogMgr.e(TAG, "load " + table + ": " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        list.addMusics(musics);
        return list;
    }

    /** A new download. */
    public void insertMusic(Music music) {
        insert(DOWNLOAD_TABLE, music);
    }

    /** A downloaded MV. */
    public void insertCachedMusic(Music music) {
        insert(CACHED_TABLE, music);
    }

    private void insert(String table, Music music) {
        try {
            music.setDbId(getWritableDatabase().insert(table, null, toValues(music)));
        } catch (Exception e) {
            LogMgr.e(TAG, "insert: " + e);
        }
    }

    /** The MV's row of the table, written again. */
    public void updateMusic(Music music, String table) {
        try {
            getWritableDatabase().update(table, toValues(music), "rid = ?",
                    new String[]{String.valueOf(music.rid)});
        } catch (Exception e) {
            LogMgr.e(TAG, "update: " + e);
        }
    }

    /** The MV's details (names, picture) in every row of it. */
    public void updateMusicInfo(Music music) {
        ContentValues cv = new ContentValues();
        cv.put("name", music.name);
        cv.put("artist", music.artist);
        cv.put("album", music.album);
        cv.put("imageurl", music.imageUrl);
        String[] args = new String[]{String.valueOf(music.rid)};
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update(DOWNLOAD_TABLE, cv, "rid = ?", args);
            db.update(CACHED_TABLE, cv, "rid = ?", args);
        } catch (Exception e) {
            LogMgr.e(TAG, "updateInfo: " + e);
        }
    }

    /** The rows of the MV in this quality, in both tables. */
    public void deleteMusic(long rid, String quality) {
        String[] args = new String[]{String.valueOf(rid), quality == null ? "" : quality};
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DOWNLOAD_TABLE, "rid = ? AND IFNULL(mvquality, '') = ?", args);
            db.delete(CACHED_TABLE, "rid = ? AND IFNULL(mvquality, '') = ?", args);
        } catch (Exception e) {
            LogMgr.e(TAG, "delete: " + e);
        }
    }

    private static ContentValues toValues(Music m) {
        ContentValues cv = new ContentValues();
        cv.put("rid", m.rid);
        cv.put("name", m.name);
        cv.put("artist", m.artist);
        cv.put("album", m.album);
        cv.put("duration", m.duration);
        cv.put("mvquality", m.mvQuality);
        cv.put("mvresource", m.mvResource);
        cv.put("imageurl", m.imageUrl);
        cv.put("filepath", m.filePath);
        cv.put("filesize", m.fileSize);
        cv.put("downsize", m.downSize);
        cv.put("quality", m.downQuality.ordinal());
        return cv;
    }

    private static Music readMusic(Cursor c) {
        Music m = new Music();
        m.setDbId(c.getLong(c.getColumnIndexOrThrow("id")));
        m.rid = c.getLong(c.getColumnIndexOrThrow("rid"));
        m.name = c.getString(c.getColumnIndexOrThrow("name"));
        m.artist = c.getString(c.getColumnIndexOrThrow("artist"));
        m.album = c.getString(c.getColumnIndexOrThrow("album"));
        m.duration = c.getInt(c.getColumnIndexOrThrow("duration"));
        m.mvQuality = c.getString(c.getColumnIndexOrThrow("mvquality"));
        m.mvResource = c.getString(c.getColumnIndexOrThrow("mvresource"));
        m.imageUrl = c.getString(c.getColumnIndexOrThrow("imageurl"));
        m.filePath = c.getString(c.getColumnIndexOrThrow("filepath"));
        m.fileSize = c.getLong(c.getColumnIndexOrThrow("filesize"));
        m.downSize = c.getLong(c.getColumnIndexOrThrow("downsize"));
        m.downQuality = DownloadProxy.Quality.fromInt(c.getInt(c.getColumnIndexOrThrow("quality")));
        m.hasMv = true;
        return m;
    }
}
