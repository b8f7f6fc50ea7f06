package cn.zenrevik.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.LabelsView;
import cn.zenrevik.base.util.SettingsUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.HostMedia;
import cn.zenrevik.testsupport.PlayTestHelp;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.UiTestSupport;
import cn.zenrevik.ui.adapter.OnlineRootAdapter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The online library, search and radio as the app opens them (MainActivity shows the music library;
 * the tabs, tiles and search go through JumpUtils), answered by the replacement server from its
 * catalogue (stubs/server/data: library.tsv and the tables).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineLibraryTest {
    private StubServer server;
    private KwFragmentController controller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheMgr.getInstance().clearCache("QUKU_CACHE");
        HostMedia.install();
        // each test a new process: App.appOnCreate sends the licence check again
        Field started = App.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(null, false);
        UiTestSupport.startMain();
        PlayTestHelp.startPlaying();
        controller = KwFragmentController.getInstance();
        // the check has answered (its stand-in refuses): every play is refused from now on
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SettingsUtils.getStringSettings("hascopyright") != null;
            }
        });
        assertFalse(App.isOpenCopyRight());
    }

    @After
    public void tearDown() {
        UiTestSupport.closeMain();
        PlayTestHelp.stopPlaying();
        server.stop();
    }

    /** The list of the page on top once it holds count rows (the answers come from network threads). */
    private RecyclerView rows(final int listId, final int count) throws Exception {
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                View view = controller.getTopFragment().getView();
                RecyclerView list = view == null ? null : (RecyclerView) view.findViewById(listId);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        RecyclerView list = (RecyclerView) controller.getTopFragment().getView().findViewById(listId);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /** Scrolls to the end, as a fling that stops there, and lets the page load its next page. */
    private void scrollToEnd(RecyclerView list, final int count) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        UiTestSupport.idle();
        boolean horizontal = list.getLayoutManager().canScrollHorizontally();
        list.smoothScrollBy(horizontal ? 10 : 0, horizontal ? 0 : 10);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != count; i++) {
            UiTestSupport.idle();
            PlayTestHelp.settle();
            Thread.sleep(20);
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /**
     * The play of a list of size songs is asked for (it becomes the now-playing list) and refused
     * behind the licence check (NOCOPYRIGHT): no song is set and nothing plays.
     */
    private void assertPlayRefused(final int size) throws Exception {
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                MusicList list = ModMgr.getPlayControl().getNowPlayingList();
                return list != null && list.size() == size;
            }
        });
        assertEquals(size, ModMgr.getPlayControl().getNowPlayingList().size());
        assertNull(ModMgr.getPlayControl().getNowPlayingMusic());
        assertNotEquals(PlayProxy.Status.PLAYING, ModMgr.getPlayControl().getStatus());
    }

    @Test
    public void eachTabShowsItsSectionATilesPlayIsRefusedAndThePayLibraryLoadsItsSecondPage() throws Exception {
        // the music library (148): the first of its sections
        RecyclerView tiles = rows(R.id.recycle, 11);
        assertEquals("清晨通勤", ((OnlineRootAdapter) tiles.getAdapter()).getItem(0).getName());
        // a tile's play button asks to play its 6 songs: refused behind the licence check
        PlayTestHelp.row(tiles, 0).findViewById(R.id.iv_play).performClick();
        assertPlayRefused(6);

        JumpUtils.jump(JumpUtils.PAGE_RADIO);
        UiTestSupport.idle();
        BaseQukuItem radio = ((OnlineRootAdapter) rows(R.id.recycle, 4).getAdapter()).getItem(1);
        assertEquals(302, ((RadioInfo) radio).getCid());
        JumpUtils.jump(JumpUtils.PAGE_AUDIO_CONTENT);
        UiTestSupport.idle();
        rows(R.id.recycle, 8);

        // 33 items in pages of 30
        JumpUtils.jump(JumpUtils.PAGE_MUSIC_PAYLIB);
        UiTestSupport.idle();
        scrollToEnd(rows(R.id.recycle, 30), 33);
    }

    @Test
    public void aSongListAnArtistAndAnAlbumShowTheirSongsATapsPlayIsRefusedAndAPageSeenComesFromTheCache() throws Exception {
        RecyclerView tiles = rows(R.id.recycle, 11);
        // the song list "一路畅听" holds the 36 songs of the catalogue: two pages
        UiTestSupport.clickRow(tiles, 3);
        RecyclerView songs = rows(R.id.rv_content, 30);
        scrollToEnd(songs, 36);
        UiTestSupport.clickRow(songs, 1);
        assertPlayRefused(36);

        controller.back();
        UiTestSupport.idle();
        UiTestSupport.clickRow(tiles, 4);
        assertEquals("songlist林夏", controller.getTopTag());
        rows(R.id.rv_content, 6);

        controller.back();
        UiTestSupport.idle();
        UiTestSupport.clickRow(tiles, 8);
        assertEquals("songlist山海之间", controller.getTopTag());
        UiTestSupport.clickRow(rows(R.id.rv_content, 3), 2);
        assertPlayRefused(3);

        // without the server, a page seen before comes from the cache
        controller.back();
        UiTestSupport.idle();
        server.stop();
        UiTestSupport.clickRow(tiles, 4);
        rows(R.id.rv_content, 6);
    }

    @Test
    public void aTappedPushOpensItsSongListWhichPlaysAndTellsTheClientItsSongs() throws Exception {
        Bundle push = new Bundle();
        push.putBoolean("cn.zenrevik.kwmusiccap.PushHandler", true);
        push.putString("PushHandler.content", "209");
        push.putString("PushHandler.title", "民谣小馆");
        // nothing queued yet: the songs are inserted into the now-playing list
        ModMgr.getListMgr().clearList("list.temporary");
        JumpUtils.jumpToPushSonglist(push);
        UiTestSupport.idle();
        rows(R.id.rv_content, 5);
        assertPlayRefused(5);
        Intent told = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (KwCarPlay.ACTION_MUSICS.equals(sent.getAction())) {
                told = sent;
            }
        }
        assertEquals(1, told.getIntExtra("state", 0));
        JSONArray songs = new JSONArray(told.getStringExtra(KwCarPlay.KEY_MUSICS));
        assertEquals(5, songs.length());
        assertEquals("夏日来信", songs.getJSONObject(0).getString("name"));
        assertEquals(1012, songs.getJSONObject(4).getLong("rid"));
    }

    @Test
    public void aSearchFillsItsTabsAndIsRemembered() throws Exception {
        JumpUtils.jumpToSearch();
        UiTestSupport.idle();
        final View search = controller.getTopFragment().getView();
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((LabelsView) search.findViewById(R.id.rv_hotwords)).getChildCount() == 10;
            }
        });
        assertEquals(10, ((LabelsView) search.findViewById(R.id.rv_hotwords)).getChildCount());

        // the keyboard's action key: an empty box is refused, a word is searched
        EditText box = (EditText) search.findViewById(R.id.et_keywords);
        keyboardAction(box);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(JumpUtils.TAG_SEARCH, controller.getTopTag());
        box.setText("星");
        keyboardAction(box);
        assertEquals(JumpUtils.TAG_SEARCH_RESULT, controller.getTopTag());
        SearchResultFragment result = (SearchResultFragment) controller.getTopFragment();
        ViewPager pager = (ViewPager) result.getView().findViewById(R.id.vp_search_result);
        // songs, MV, artists, albums, song lists: each tab lists what matches
        int[] found = {7, 2, 1, 2, 1};
        int[] listIds = {R.id.rv_content, R.id.rv_content, R.id.rv_content, R.id.rv_content, R.id.recycle};
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < found.length; i++) {
            pager.setCurrentItem(i);
            UiTestSupport.idle();
            BaseKuwoFragment tab = (BaseKuwoFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            final RecyclerView list = (RecyclerView) tab.getView().findViewById(listIds[i]);
            final int count = found[i];
            PlayTestHelp.settleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getItemCount() == count;
                }
            });
            assertEquals("tab " + i, count, list.getAdapter().getItemCount());
        }
        assertEquals(Collections.singletonList("星"), ModMgr.getSearchMgr().getHistoryList());
        // an artist found opens its songs
        pager.setCurrentItem(2);
        UiTestSupport.idle();
        UiTestSupport.clickRow((RecyclerView) ((BaseKuwoFragment) ((FragmentPagerAdapter) pager.getAdapter())
                .getItem(2)).getView().findViewById(R.id.rv_content), 0);
        assertEquals("songlist星野乐队", controller.getTopTag());
        rows(R.id.rv_content, 6);

        // a keyword nothing matches, searched from the result page: the songs tab shows its empty state
        controller.back();
        UiTestSupport.idle();
        View resultPage = controller.getTopFragment().getView();
        ((EditText) resultPage.findViewById(R.id.et_keywords)).setText("zzzz");
        keyboardAction((EditText) resultPage.findViewById(R.id.et_keywords));
        final ViewPager results = (ViewPager) controller.getTopFragment().getView().findViewById(R.id.vp_search_result);
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                View songsTab = ((BaseKuwoFragment) ((FragmentPagerAdapter) results.getAdapter()).getItem(0)).getView();
                return songsTab != null && songsTab.findViewById(R.id.state_view).getVisibility() == View.VISIBLE;
            }
        });
        View songsTab = ((BaseKuwoFragment) ((FragmentPagerAdapter) results.getAdapter()).getItem(0)).getView();
        assertEquals("没有数据", ((TextView) songsTab.findViewById(R.id.tv_state_name)).getText().toString());
        assertEquals(Arrays.asList("zzzz", "星"), ModMgr.getSearchMgr().getHistoryList());

        // back on the search page, the history shows and clearing empties it
        controller.back();
        UiTestSupport.idle();
        View page = controller.getTopFragment().getView();
        assertEquals(2, ((LabelsView) page.findViewById(R.id.rv_search_history)).getChildCount());
        page.findViewById(R.id.tv_clear_history).performClick();
        assertEquals(0, ((LabelsView) page.findViewById(R.id.rv_search_history)).getChildCount());
        assertTrue(ModMgr.getSearchMgr().getHistoryList().isEmpty());
    }

    /** The key the keyboard shows for the box's action, pressed. */
    private static void keyboardAction(EditText box) {
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        UiTestSupport.idle();
    }

    @Test
    public void aRadioChannelIsRefusedAndOpeningItAgainStillPlaysNothing() throws Exception {
        JumpUtils.jump(JumpUtils.PAGE_RADIO);
        UiTestSupport.idle();
        RecyclerView radios = rows(R.id.recycle, 4);
        UiTestSupport.clickRow(radios, 1);
        assertPlayRefused(10);
        MusicList playing = ModMgr.getPlayControl().getNowPlayingList();
        assertEquals(ListType.LIST_RADIO, playing.getType());
        assertEquals(302, playing.getRadioCid());

        // the channel is loaded but nothing plays: the tap asks to continue it, and still nothing plays
        UiTestSupport.clickRow(radios, 1);
        PlayTestHelp.settle();
        assertEquals("华语流行继续播放", ShadowToast.getTextOfLatestToast());
        assertNull(ModMgr.getPlayControl().getNowPlayingMusic());
        assertNotEquals(PlayProxy.Status.PLAYING, ModMgr.getPlayControl().getStatus());

        // another channel's play button on its tile asks for that channel
        PlayTestHelp.row(radios, 3).findViewById(R.id.iv_play_radio).performClick();
        assertPlayRefused(8);
        assertEquals(304, ModMgr.getPlayControl().getNowPlayingList().getRadioCid());
    }

    @Test
    public void withTheServerGoneAPageShowsTheServerError() throws Exception {
        server.stop();
        JumpUtils.jump(JumpUtils.PAGE_RADIO);
        UiTestSupport.idle();
        final View page = controller.getTopFragment().getView();
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.state_view).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("服务器错误", ((TextView) page.findViewById(R.id.tv_state_name)).getText().toString());
    }
}
