package cn.zenrevik.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the list manager's lists: one kwhd_list row per list (its owner uid, type, names,
 * cloud pid and version), one kwhd_music row per song (listid, position and the song's fields).
 */
public class MusicListWrapper {
    private static final String TAG = "MusicListWrapper";

    /**
     * The lists every user has; a load makes each one that the database doesn't hold yet.
     */
    static final List<ListType> DEFAULT_TYPES = Arrays.asList(ListType.LIST_DEFAULT,
            ListType.LIST_MY_FAVORITE, ListType.LIST_RECENTLY_PLAY, ListType.LIST_LOCAL_ALL,
            ListType.LIST_DOWNLOAD_FINISHED, ListType.LIST_DOWNLOAD_UNFINISHED, ListType.LIST_PC_DEFAULT);

    /**
     * Adds every radio list to radios.
     */
    public static void loadRadiosFromDB(ArrayList<MusicListInner> radios) {
        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        DataBaseManager.getInstance().lock("MusicListWrapper.loadRadiosFromDB");
        try {
            Cursor c = db.query("kwhd_list", null, "type = ?",
                    new String[]{ListType.LIST_RADIO.name()}, null, null, "id");
            try {
                while (c.moveToNext()) {
                    radios.add(readList(db, c));
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            LogMgr.logException(TAG, e);
        } finally {
            DataBaseManager.getInstance().unlock();
        }
    }

    /**
     * Adds to lists every list but the radios that belongs to uid or to no user in particular
     * (ListType.USER_INDEPENDENT_TYPES), then makes and saves the default lists that are missing.
     */
    public static void loadMidListsFromDB(ListSet lists, int uid) {
        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        DataBaseManager.getInstance().lock("MusicListWrapper.loadMidListsFromDB");
        try {
            Cursor c = db.query("kwhd_list", null, "type <> ?",
                    new String[]{ListType.LIST_RADIO.name()}, null, null, "id");
            try {
                while (c.moveToNext()) {
                    ListType type = toType(c.getString(c.getColumnIndexOrThrow("type")));
                    long owner = c.getLong(c.getColumnIndexOrThrow("uid"));
                    if (type == null || (ListType.USER_TYPES.contains(type) && owner != uid)) {
                        continue;
                    }
                    MusicListInner l = readList(db, c);
                    if (!lists.add(l)) {
                        LogMgr.e(TAG, "load: name conflict " + l.getName());
                    }
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            LogMgr.logException(TAG, e);
        } finally {
            DataBaseManager.getInstance().unlock();
        }
        for (ListType type : DEFAULT_TYPES) {
            if (lists.getFirstOfType(type) == null) {
                MusicListInner l = new MusicListInner(type, type.getName());
                if (type == ListType.LIST_DEFAULT) {
                    // The list the player plays from; "list.temporary" is only its key.
                    l.setShowName("播放列表");
                }
                lists.add(l);
                l.save(uid, "");
            }
        }
    }

    /**
     * Writes l and its songs in one transaction: the list row is inserted (first save) or updated,
     * the song rows are replaced. False when the database refused it.
     */
    public static boolean saveToDB(MusicListInner l, long uid, String userName) {
        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        DataBaseManager.getInstance().lock("MusicListWrapper.saveToDB");
        try {
            db.beginTransaction();
            List<Music> songs = l.toList();
            l.setChanged(false);
            ContentValues cv = new ContentValues();
            cv.put("uid", uid);
            cv.put("username", userName);
            cv.put("type", l.getType().name());
            cv.put("name", l.getName());
            cv.put("showname", l.getShowName());
            cv.put("pid", l.getPid());
            cv.put("version", l.getVersion());
            cv.put("folderpath", l.getFolderPath());
            cv.put("radioid", l.getRadioId());
            cv.put("radiocid", l.getRadioCid());
            if (l.getId() == 0 || db.update("kwhd_list", cv, "id = ?",
                    new String[]{Long.toString(l.getId())}) == 0) {
                long id = db.insertOrThrow("kwhd_list", null, cv);
                l.setId(id);
            }
            db.delete("kwhd_music", "listid = ?", new String[]{Long.toString(l.getId())});
            for (int i = 0; i < songs.size(); i++) {
                Music m = songs.get(i);
                m.setDbId(db.insertOrThrow("kwhd_music", null, toValues(m, l.getId(), i)));
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            l.setChanged(true);
            LogMgr.logException(TAG, e);
            return false;
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            DataBaseManager.getInstance().unlock();
        }
    }

    private static ListType toType(String name) {
        try {
            return ListType.valueOf(name);
        } catch (Exception e) {
            return null;
        }
    }

    private static MusicListInner readList(SQLiteDatabase db, Cursor c) {
        MusicListInner l = new MusicListInner(toType(c.getString(c.getColumnIndexOrThrow("type"))),
                c.getString(c.getColumnIndexOrThrow("name")));
        l.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        l.setShowName(c.getString(c.getColumnIndexOrThrow("showname")));
        l.setPid(c.getLong(c.getColumnIndexOrThrow("pid")));
        l.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
        l.setFolderPath(c.getString(c.getColumnIndexOrThrow("folderpath")));
        l.setRadioId(c.getLong(c.getColumnIndexOrThrow("radioid")));
        l.setRadioCid(c.getLong(c.getColumnIndexOrThrow("radiocid")));
        Cursor s = db.query("kwhd_music", null, "listid = ?", new String[]{Long.toString(l.getId())},
                null, null, "position");
        try {
            List<Music> songs = new ArrayList<Music>();
            while (s.moveToNext()) {
                songs.add(readMusic(s));
            }
            l.addMusics(songs);
        } finally {
            s.close();
        }
        l.setChanged(false);
        return l;
    }

    private static ContentValues toValues(Music m, long listId, int position) {
        ContentValues cv = new ContentValues();
        cv.put("listid", listId);
        cv.put("position", position);
        cv.put("rid", m.rid);
        cv.put("name", m.name);
        cv.put("artist", m.artist);
        cv.put("album", m.album);
        cv.put("duration", m.duration);
        cv.put("filepath", m.filePath);
        cv.put("filesize", m.fileSize);
        cv.put("fileformat", m.fileFormat);
        cv.put("onlinekey", m.onlineKey);
        cv.put("createtime", m.createTime == null ? 0 : m.createTime.getTime());
        cv.put("source", m.source);
        cv.put("pay", m.pay);
        cv.put("fpay", m.fpay ? 1 : 0);
        cv.put("hasmv", m.hasMv ? 1 : 0);
        cv.put("mvquality", m.mvQuality);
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
        m.filePath = c.getString(c.getColumnIndexOrThrow("filepath"));
        m.fileSize = c.getLong(c.getColumnIndexOrThrow("filesize"));
        m.fileFormat = c.getString(c.getColumnIndexOrThrow("fileformat"));
        m.onlineKey = c.getString(c.getColumnIndexOrThrow("onlinekey"));
        long created = c.getLong(c.getColumnIndexOrThrow("createtime"));
        m.createTime = created == 0 ? null : new KwDate(created);
        m.source = c.getInt(c.getColumnIndexOrThrow("source"));
        m.pay = c.getInt(c.getColumnIndexOrThrow("pay"));
        m.fpay = c.getInt(c.getColumnIndexOrThrow("fpay")) != 0;
        m.hasMv = c.getInt(c.getColumnIndexOrThrow("hasmv")) != 0;
        m.mvQuality = c.getString(c.getColumnIndexOrThrow("mvquality"));
        return m;
    }
}
