package cn.zenrevik.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zenrevik.base.log.LogMgr;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Owns the app's SQLite database. Lists are rows of kwhd_list (type holds the ListType's name);
 * their songs are rows of kwhd_music that point at the list through listid and keep their order in
 * position. Writers that span
 * several statements hold lock()/unlock() around their transaction.
 */
public class DataBaseManager {
    private static final String TAG = "DataBaseManager";
    public static final String DB_NAME = "kwhd.db";
    private static final int DB_VERSION = 1;

    private static final String CREATE_LIST = "CREATE TABLE IF NOT EXISTS kwhd_list ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER NOT NULL DEFAULT 0, username TEXT, "
            + "type TEXT NOT NULL, name TEXT NOT NULL, showname TEXT, pid INTEGER NOT NULL DEFAULT 0, "
            + "version INTEGER NOT NULL DEFAULT 0, folderpath TEXT, radioid INTEGER, radiocid INTEGER)";
    private static final String CREATE_MUSIC = "CREATE TABLE IF NOT EXISTS kwhd_music ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, listid INTEGER NOT NULL, position INTEGER NOT NULL, "
            + "rid INTEGER, name TEXT, artist TEXT, album TEXT, duration INTEGER, filepath TEXT, "
            + "filesize INTEGER, fileformat TEXT, onlinekey TEXT, createtime INTEGER, source INTEGER, "
            + "pay INTEGER, fpay INTEGER, hasmv INTEGER, mvquality TEXT)";
    private static final String CREATE_MUSIC_INDEX =
            "CREATE INDEX IF NOT EXISTS kwhd_music_listid ON kwhd_music (listid)";

    private static DataBaseManager instance;

    private final SQLiteOpenHelper helper;
    private final ReentrantLock lock = new ReentrantLock();

    private DataBaseManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_LIST);
                db.execSQL(CREATE_MUSIC);
                db.execSQL(CREATE_MUSIC_INDEX);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    /**
     * Opens (creating if needed) the database under the given context's database directory.
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            instance.helper.close();
        }
        instance = new DataBaseManager(context);
        instance.getDatabase();
        LogMgr.i(TAG, "init");
    }

    public static synchronized DataBaseManager getInstance() {
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Blocks until no other thread holds the database lock; owner names the caller (for reading
     * the code). The holding thread may lock again; each lock needs its unlock.
     */
    public void lock(String owner) {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
