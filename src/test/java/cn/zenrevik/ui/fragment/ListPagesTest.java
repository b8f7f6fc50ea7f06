package cn.zenrevik.ui.fragment;

import static cn.zenrevik.ui.UiTestSupport.clickInLatestDialog;
import static cn.zenrevik.ui.UiTestSupport.clickRow;
import static cn.zenrevik.ui.UiTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.UiTestSupport;
import cn.zenrevik.ui.adapter.AddToMusicListDialogAdapter;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;
import cn.zenrevik.ui.adapter.MyMusicAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The list pages opened the way the app opens them (JumpUtils): my lists, the local page, one
 * list, the now-playing page and the batch page. They show their songs or lists, and a tap plays
 * or opens. The modules live for the whole run, so each test makes lists and files of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {

    private KwFragmentController controller;
    private String tag;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UiTestSupport.startMain();
        controller = KwFragmentController.getInstance();
        tag = Long.toString(System.nanoTime() % 100000);
    }

    /** A song file on the device, already found by the local scan. */
    private Music localSong(String name, String artist) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music" + tag + "/" + name + ".mp3");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        Music music = new Music();
        music.name = name;
        music.artist = artist;
        music.filePath = file.getAbsolutePath();
        // The host's part: what the media framework would read from the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.filePath), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ModMgr.getLocalMgr().addMusic(music);
        return music;
    }

    private MusicList userList(Music... songs) {
        String name = "歌单" + tag;
        ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, name);
        ModMgr.getListMgr().insertMusics(name, Arrays.asList(songs));
        idle();
        return ModMgr.getListMgr().getList(name);
    }

    private RecyclerView list(BaseKuwoFragment page, int id) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(id);
        UiTestSupport.layout(list);
        return list;
    }

    @After
    public void tearDown() {
        UiTestSupport.closeMain();
    }

    @Test
    public void myListsShowTheUserListsAndATapOpensOne() throws Exception {
        MusicList mine = userList(localSong("a" + tag, "x"));
        JumpUtils.jump(JumpUtils.PAGE_MY_MUSIC);
        idle();
        RecyclerView tiles = list(controller.getTopFragment(), R.id.rv_content);
        MyMusicAdapter adapter = (MyMusicAdapter) tiles.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (mine.getName().equals(((MyMusicAdapter.MyMusicItem) adapter.getItem(i)).listName)) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        assertEquals("同步", ((MyMusicAdapter.MyMusicItem) adapter.getItem(adapter.getItemCount() - 1)).listName);

        clickRow(tiles, position);
        assertEquals(JumpUtils.TAG_LOCAL_MUSIC_LIST, controller.getTopTag());
        assertEquals(1, list(controller.getTopFragment(), R.id.rv_content).getAdapter().getItemCount());
    }

    @Test
    public void theLocalPageShowsTheSongsAndArtistsAndATapOpensAnArtist() throws Exception {
        localSong("b" + tag, "歌手" + tag);
        JumpUtils.jump(JumpUtils.PAGE_LOCAL);
        idle();
        LocalHomeFragment home = (LocalHomeFragment) controller.getTopFragment();
        UiTestSupport.layout(home.getView());
        idle();
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.vp_home_page);
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView songs = null;
        RecyclerView artists = null;
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof LocalMusicFragment) {
                songs = list((BaseKuwoFragment) tab, R.id.rv_content);
            } else if (tab instanceof LocalHomeFragment.GroupFragment) {
                artists = list((BaseKuwoFragment) tab, R.id.rv_content);
            }
        }

        // The songs tab lists "local.all" and its title tells the count.
        int all = ModMgr.getLocalMgr().getLocalMusicList().size();
        assertEquals(all, songs.getAdapter().getItemCount());
        RecyclerView titles = list(home, R.id.rv_home_page_title_bar);
        assertEquals("歌曲(" + all + ")", ((TextView) titles.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_title)).getText().toString());

        KuwoLocalAdapter adapter = (KuwoLocalAdapter) artists.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (("歌手" + tag).equals(adapter.getItem(i).getName())) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        clickRow(artists, position);
        assertEquals(JumpUtils.TAG_LOCAL_MUSIC_LIST, controller.getTopTag());
        assertEquals(1, list(controller.getTopFragment(), R.id.rv_content).getAdapter().getItemCount());
    }

    @Test
    public void aListShowsItsSongsAndATapPlaysOne() throws Exception {
        Music first = localSong("c" + tag, "x");
        Music second = localSong("d" + tag, "x");
        MusicList musicList = userList(first, second);
        JumpUtils.jump(musicList, SourceType.MINE);
        idle();
        RecyclerView songs = list(controller.getTopFragment(), R.id.rv_content);
        assertEquals(2, songs.getAdapter().getItemCount());

        clickRow(songs, 1);
        assertTrue(second.isSameMusic(ModMgr.getPlayControl().getNowPlayingMusic()));
    }

    @Test
    public void theNowPlayingPageShowsTheQueueAndATapPlaysFromIt() throws Exception {
        Music first = localSong("e" + tag, "x");
        Music second = localSong("f" + tag, "x");
        PlayMusicHelper.playMusiclist(userList(first, second), 0);
        idle();
        JumpUtils.jump(JumpUtils.PAGE_NOW_PLAYING);
        idle();
        NowPlayingNewFragment page = (NowPlayingNewFragment) controller.getTopFragment();
        RecyclerView queue = list(page, R.id.play_list);
        assertEquals(2, queue.getAdapter().getItemCount());

        clickRow(queue, 1);
        assertTrue(second.isSameMusic(ModMgr.getPlayControl().getNowPlayingMusic()));
        // The page covers the play bar while it is shown.
        assertEquals(View.GONE, page.getActivity().findViewById(R.id.layout_play).getVisibility());
    }

    @Test
    public void aLocalListsBatchControlOpensTheBatchPageWhichAddsToAListAndDeletesFiles() throws Exception {
        String artist = "批量" + tag;
        Music g = localSong("g" + tag, artist);
        Music h = localSong("h" + tag, artist);
        MusicList target = userList();
        JumpUtils.jump(ModMgr.getLocalMgr().getMusicListByType(artist, ListType.LIST_LOCAL_ARTIST), SourceType.MINE);
        idle();
        controller.getTopFragment().getView().findViewById(R.id.btn_batch).performClick();
        idle();
        BaseKuwoFragment page = controller.getTopFragment();
        assertEquals(JumpUtils.TAG_BATCH_OPERATE, controller.getTopTag());
        // A full-screen page lies over the whole window.
        assertEquals(android.R.id.content, ((View) page.getView().getParent()).getId());
        RecyclerView songs = list(page, R.id.rv_content);
        assertEquals(2, songs.getAdapter().getItemCount());
        assertEquals("已选2/2首歌曲", ((TextView) page.getView().findViewById(R.id.tv_per)).getText().toString());

        // Both songs, added to a list picked in the add dialog; that clears the choice.
        page.getView().findViewById(R.id.tv_add_playlist).performClick();
        idle();
        RecyclerView lists = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        UiTestSupport.layout(lists);
        for (int i = 0; i < lists.getAdapter().getItemCount(); i++) {
            if (target.getName().equals(((AddToMusicListDialogAdapter) lists.getAdapter()).getItem(i).getName())) {
                clickRow(lists, i);
            }
        }
        clickInLatestDialog(R.id.btn_add);
        assertEquals(2, ModMgr.getListMgr().getList(target.getName()).size());

        // One song picked and deleted: its file goes, the list keeps the other.
        clickRow(songs, 0);
        page.getView().findViewById(R.id.tv_delete).performClick();
        idle();
        clickInLatestDialog(R.id.dialog_button_right);
        assertEquals(1, ModMgr.getLocalMgr().getMusicListByType(artist, ListType.LIST_LOCAL_ARTIST).size());
        assertTrue(new File(g.filePath).exists() != new File(h.filePath).exists());

        // The other song deleted too: the artist's list is gone, and so is the page.
        clickRow(songs, 0);
        page.getView().findViewById(R.id.tv_delete).performClick();
        idle();
        clickInLatestDialog(R.id.dialog_button_right);
        assertNull(ModMgr.getLocalMgr().getMusicListByType(artist, ListType.LIST_LOCAL_ARTIST));
        assertNotEquals(JumpUtils.TAG_BATCH_OPERATE, controller.getTopTag());
    }
}
