package cn.zenrevik.base.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The same-song rules the lists rely on: rid for online songs, file path for local ones. */
public class MusicTest {

    private static Music song(long rid, String path) {
        Music m = new Music();
        m.rid = rid;
        m.filePath = path;
        m.name = "song" + rid;
        return m;
    }

    @Test
    public void onlineSongsAreTheSameByRid() {
        Music a = song(42, "/sd/download/a.mp3");
        Music b = song(42, null);
        assertTrue(a.isSameMusic(b));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(a.isSameMusic(song(43, "/sd/download/a.mp3")));
    }

    @Test
    public void localSongsAreTheSameByFilePath() {
        Music x = song(0, "/sd/x.mp3");
        assertTrue(x.isSameMusic(song(0, "/sd/x.mp3")));
        assertEquals(x.hashCode(), song(0, "/sd/x.mp3").hashCode());
        assertFalse(x.isSameMusic(song(0, "/sd/y.mp3")));
        // the scanned file is not the online song downloaded to the same path
        assertFalse(x.isSameMusic(song(7, "/sd/x.mp3")));
        assertFalse(song(0, null).isSameMusic(song(0, null)));
    }

    @Test
    public void listFindsCopiesByIndexOfButOnlyTheObjectByIndexOfMusic() {
        MusicList list = new MusicList(ListType.LIST_MY_FAVORITE, ListType.LIST_MY_FAVORITE.getName()) {
        };
        Music a = song(1, null);
        Music a2 = song(1, "/sd/download/a.mp3");
        list.musics.add(a);
        list.musics.add(song(0, "/sd/b.mp3"));
        list.musics.add(a2);
        Music copy = a.copy();
        assertEquals(0, list.indexOf(copy));
        assertEquals(2, list.indexOf(copy, 1));
        assertEquals(-1, list.indexOfMusic(copy));
        assertEquals(2, list.indexOfMusic(a2));
        assertTrue(list.contains(song(0, "/sd/b.mp3")));
    }
}
