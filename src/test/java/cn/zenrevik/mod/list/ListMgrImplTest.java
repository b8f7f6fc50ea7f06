package cn.zenrevik.mod.list;

import static cn.zenrevik.mod.list.ListTestSupport.song;
import static cn.zenrevik.mod.list.ListTestSupport.startLists;
import static cn.zenrevik.mod.list.ListTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ext.ListObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListMgrImplTest {

    private static List<String> names(MusicList l) {
        List<String> names = new ArrayList<String>();
        for (Music m : l) {
            names.add(m.name);
        }
        return names;
    }

    private static int rowsNamed(String name) {
        Cursor c = DataBaseManager.getInstance().getDatabase().rawQuery(
                "SELECT id FROM kwhd_list WHERE name = ?", new String[]{name});
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void createRenameAndDeleteAPlaylist() throws Exception {
        IListMgr mgr = startLists();
        assertEquals(IListMgr.NameErrorType.EMPTY, mgr.validateListName(""));
        assertEquals(IListMgr.NameErrorType.ILLEGAL_CHAR, mgr.validateListName("a/b"));
        assertEquals(IListMgr.NameErrorType.TOO_LONG, mgr.validateListName("二十一个汉字二十一个汉字二十一个汉字二十一"));
        assertEquals(IListMgr.NameErrorType.EXISTS_NAME, mgr.validateListName("我的下载"));

        assertNotNull(mgr.createList(ListType.LIST_USER_CREATE, "Road"));
        assertEquals(IListMgr.NameErrorType.EXISTS_NAME, mgr.validateListName("Road"));
        assertNull(mgr.createList(ListType.LIST_USER_CREATE, "Road"));
        assertEquals("Road[1]", mgr.createListAutoRename(ListType.LIST_USER_CREATE, "Road").getName());
        assertEquals(1, rowsNamed("Road"));

        assertTrue(mgr.changeListName2("Road", "Trip"));
        assertNull(mgr.getList("Road"));
        assertEquals("Trip", mgr.getList("Trip").getShowName());
        assertEquals(1, rowsNamed("Trip"));
        assertFalse("a fixed list keeps its name", mgr.changeListName2("我喜欢听", "Mine"));

        assertTrue(mgr.deleteList2("Trip"));
        assertTrue(mgr.deleteList2("Road[1]"));
        assertNull(mgr.getList("Trip"));
        assertEquals(0, rowsNamed("Trip"));
    }

    @Test
    public void aDeleteWhileTheDatabaseIsBusyLetsItsLockGo() throws Exception {
        IListMgr mgr = startLists();
        mgr.createList(ListType.LIST_USER_CREATE, "Busy");
        // another connection holds the write lock, so the delete's transaction cannot begin
        SQLiteDatabase other = SQLiteDatabase.openDatabase(DataBaseManager.getInstance().getDatabase().getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        other.beginTransaction();
        try {
            mgr.deleteList2("Busy");
        } finally {
            other.endTransaction();
            other.close();
        }
        // a save on another thread takes the lock and finishes
        Thread save = new Thread(new Runnable() {
            public void run() {
                MusicListWrapper.saveToDB((MusicListInner) mgr.getList("我喜欢听"), 0, "");
            }
        });
        save.start();
        save.join(5000);
        assertFalse(save.isAlive());
    }

    @Test
    public void insertRemoveAndSortSongs() throws Exception {
        IListMgr mgr = startLists();
        mgr.createList(ListType.LIST_USER_CREATE, "Mix");
        assertEquals(0, mgr.insertMusics("Mix", Arrays.asList(song(3, "c"), song(1, "a"), song(4, "d"))));
        assertEquals(1, mgr.insertMusicAt("Mix", song(2, "b"), 1));
        assertEquals(Arrays.asList("c", "b", "a", "d"), names(mgr.getList("Mix")));

        // Inserting a song the list has moves it to the end.
        assertEquals(3, mgr.insertMusic2("Mix", song(3, "c")));
        assertEquals(Arrays.asList("b", "a", "d", "c"), names(mgr.getList("Mix")));

        assertEquals(1, mgr.removeMusic("Mix", song(4, "d")));
        assertEquals(0, mgr.removeMusic("Mix", song(4, "d")));
        assertTrue(mgr.sortMusic2("Mix", new Comparator<Music>() {
            @Override
            public int compare(Music x, Music y) {
                return x.name.compareTo(y.name);
            }
        }));
        assertEquals(Arrays.asList("a", "b", "c"), names(mgr.getList("Mix")));
        assertTrue(mgr.clearList("Mix"));
        assertEquals(0, mgr.getList("Mix").size());
        mgr.deleteList2("Mix");
    }

    @Test
    public void aFullListRefusesMoreSongs() throws Exception {
        IListMgr mgr = startLists();
        mgr.createList(ListType.LIST_USER_CREATE, "Full");
        int max = ListType.LIST_USER_CREATE.getMaxSize();
        List<Music> songs = new ArrayList<Music>();
        for (int i = 1; i <= max; i++) {
            songs.add(song(i, "s" + i));
        }
        assertEquals(0, mgr.insertMusics("Full", songs));
        assertEquals(-2, mgr.insertMusic2("Full", song(max + 1, "one more")));
        assertEquals(-2, mgr.insertMusicAt("Full", song(max + 1, "one more"), 0));
        assertEquals(max, mgr.getList("Full").size());
        mgr.deleteList2("Full");
    }

    @Test
    public void listsAndSongsComeBackFromTheDatabase() throws Exception {
        IListMgr mgr = startLists();
        mgr.createList(ListType.LIST_USER_CREATE, "Kept");
        mgr.insertMusics("Kept", Arrays.asList(song(7, "seven"), song(8, "eight")));
        mgr.insertMusicAt("我喜欢听", song(9, "nine"), 0);
        mgr.updateAllLists(false);

        final List<String> heard = new ArrayList<String>();
        ListObserver observer = new ListObserver() {
            @Override
            public void IListObserver_initComplete() {
                heard.add("initComplete");
            }

            @Override
            public void IListObserver_loadComplete() {
                heard.add("loadComplete");
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, observer);
        Constructor<ListMgrImpl> c = ListMgrImpl.class.getDeclaredConstructor();
        c.setAccessible(true);
        final ListMgrImpl fresh = c.newInstance();
        fresh.initialize();
        waitFor(() -> heard.size() == 2);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, observer);
        fresh.release();

        assertEquals(Arrays.asList("initComplete", "loadComplete"), heard);

        assertEquals(Arrays.asList("seven", "eight"), names(fresh.getList("Kept")));
        assertTrue(fresh.getList("我喜欢听").contains(song(9, "nine")));
        for (String name : new String[]{"最近播放", "list.temporary", "local.all", "download.finish", "download.unfinish"}) {
            assertNotNull(name, fresh.getList(name));
        }
        mgr.deleteList2("Kept");
        mgr.removeMusic("我喜欢听", song(9, "nine"));
    }
}
