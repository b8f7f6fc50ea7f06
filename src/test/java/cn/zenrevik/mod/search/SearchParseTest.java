package cn.zenrevik.mod.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches reach the replacement server through the server setting and are read by SearchParse.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchParseTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OnlineRootInfo search(String key, String ft, OnlineType type, int page, int size) {
        HttpResult result = new HttpSession(5000L).get(UrlManagerUtils.getSearchUrl(key, ft, page, size));
        assertTrue(result.isOk());
        return SearchParse.parseSearchBytes(result.data, type);
    }

    private static List<String> names(BaseOnlineSection section) {
        List<String> names = new ArrayList<String>();
        for (BaseQukuItem item : section.getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void songSearchGivesTheMatchingSongs() {
        // "pine" is in the artist Blue Pine Quartet (six songs) and in one song title of another artist.
        BaseOnlineSection songs = search("pine", "music", OnlineType.SEARCH_ALL, 0, 30).getMainSection();
        assertEquals(7, songs.getTotal());
        assertEquals(7, songs.getItems().size());
        assertTrue(names(songs).contains("Pine Needles"));
        MusicInfo first = (MusicInfo) songs.getItems().get(0);
        Music music = first.getMusic();
        assertEquals(1019, music.rid);
        assertEquals("Pine Road", music.name);
        assertEquals("Blue Pine Quartet", music.artist);
        assertEquals(254, music.duration);
        assertTrue(music.hasMv);
    }

    @Test
    public void secondPageHoldsTheRestAndKeepsTheTotal() {
        BaseOnlineSection page = search("pine", "music", OnlineType.SEARCH_ALL, 1, 5).getMainSection();
        assertEquals(7, page.getTotal());
        List<String> expected = new ArrayList<String>();
        expected.add("Autumn Porch");
        expected.add("Pine Needles");
        assertEquals(expected, names(page));
    }

    @Test
    public void noMatchGivesAnEmptyResult() {
        assertNull(search("no such words", "music", OnlineType.SEARCH_ALL, 0, 30));
        assertTrue(search("no such words", "album", OnlineType.SEARCH_ALBUM, 0, 30).getSections().isEmpty());
    }

    @Test
    public void artistsAlbumsMvsAndSongListsMatchTheKeyword() {
        AlbumInfo album = (AlbumInfo) search("pine", "album", OnlineType.SEARCH_ALBUM, 0, 30).getMainSection().getItems().get(0);
        assertEquals(107, album.getId());
        assertEquals("Blue Pine Quartet", album.getArtist());
        assertEquals("http://" + server.getHostPort() + "/pic/album/107.jpg", album.getImageUrl());

        ArtistInfo artist = (ArtistInfo) search("林夏", "artist", OnlineType.SEARCH_ARTIST, 0, 30).getMainSection().getItems().get(0);
        assertEquals(1, artist.getId());
        assertEquals("林夏", artist.getName());
        assertEquals("6", artist.getMusicCount());

        BaseOnlineSection mvs = search("pine", "mv", OnlineType.SEARCH_MV, 0, 30).getMainSection();
        assertEquals(2, mvs.getItems().size());
        assertEquals(1019L, ((MvInfo) mvs.getItems().get(0)).getRid());

        SongListInfo songList = (SongListInfo) search("road", "playlist", OnlineType.SEARCH_PLAYLIST, 0, 30).getMainSection().getItems().get(0);
        assertEquals(205, songList.getId());
        assertEquals("8", songList.getSongListDigest());
    }
}
