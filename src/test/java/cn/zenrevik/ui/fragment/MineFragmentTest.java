package cn.zenrevik.ui.fragment;

import static cn.zenrevik.ui.UiTestSupport.clickInLatestDialog;
import static cn.zenrevik.ui.UiTestSupport.clickRow;
import static cn.zenrevik.ui.UiTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.UiTestSupport;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Mine page as the bottom menu opens it (JumpUtils.jump(5)): its tiles and what a tap on each
 * does (MineItemClickListener).
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private RecyclerView tiles;
    private KuwoLocalAdapter adapter;

    @Before
    public void setUp() throws Exception {
        UiTestSupport.startMain();
        JumpUtils.jump(JumpUtils.PAGE_MINE);
        idle();
        MineFragment mine = (MineFragment) KwFragmentController.getInstance().getTopFragment();
        tiles = (RecyclerView) mine.getView().findViewById(R.id.rv_content);
        adapter = (KuwoLocalAdapter) tiles.getAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    private int position(String name) {
        int position = names().indexOf(name);
        if (position < 0) {
            fail("no tile " + name + " in " + names());
        }
        return position;
    }

    @After
    public void tearDown() {
        UiTestSupport.closeMain();
    }

    @Test
    public void showsItsTiles() {
        List<String> names = names();
        assertEquals("登录", names.get(0));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("会员中心", "最近播放", "我喜欢听", "我的歌单",
                "本地音乐", "下载管理", "清除缓存", "关于我们", "退出")));
        // The favourites tile is the list itself, with its song count below the name.
        int favourites = position("我喜欢听");
        assertEquals(KuwoLocalAdapter.TYPE_MUSIC_LIST, adapter.getItem(favourites).getType());
        UiTestSupport.layout(tiles);
        TextView detail = (TextView) tiles.findViewHolderForAdapterPosition(favourites).itemView.findViewById(R.id.tv_detail);
        assertTrue(detail.getText().toString().endsWith("首"));
    }

    @Test
    public void eachTileOpensItsPage() {
        String[][] tileToTag = {
                {"本地音乐", JumpUtils.TAG_LOCAL},
                {"下载管理", JumpUtils.TAG_DOWNLOAD_MANAGE},
                {"关于我们", JumpUtils.TAG_CHECK_UPDATE},
                {"最近播放", JumpUtils.TAG_LOCAL_MUSIC_LIST},
        };
        for (String[] pair : tileToTag) {
            clickRow(tiles, position(pair[0]));
            assertEquals(pair[0], pair[1], KwFragmentController.getInstance().getTopTag());
            assertTrue(KwFragmentController.getInstance().back());
            idle();
        }
    }

    @Test
    public void clearingTheCacheAfterTheConfirmEmptiesIt() throws Exception {
        CacheMgr.getInstance().cache("QUKU_CACHE", 3600, 10, "http://quku.example/page", new byte[]{1, 2, 3});
        assertNotNull(CacheMgr.getInstance().read("QUKU_CACHE", "http://quku.example/page"));

        clickRow(tiles, position("清除缓存"));
        // "取消" keeps it.
        clickInLatestDialog(R.id.dialog_button_left);
        assertNotNull(CacheMgr.getInstance().read("QUKU_CACHE", "http://quku.example/page"));

        clickRow(tiles, position("清除缓存"));
        clickInLatestDialog(R.id.dialog_button_right);
        // The clearing runs on a worker thread and ends with a toast.
        UiTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "清除完成".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(CacheMgr.getInstance().read("QUKU_CACHE", "http://quku.example/page"));
    }

    @Test
    public void savingWhileListeningIsTurnedOnAfterTheConfirm() {
        String key = "download_when_play_setting_enable";
        ConfMgr.setBooleanValue("", key, false, false);
        int tile = position("边听边存");

        clickRow(tiles, tile);
        clickInLatestDialog(R.id.dialog_button_right);

        assertTrue(ConfMgr.getBooleanValue("", key, false));
        UiTestSupport.layout(tiles);
        TextView detail = (TextView) tiles.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.tv_detail);
        assertEquals("已开启", detail.getText().toString());

        // When it is on, a tap turns it off without asking.
        clickRow(tiles, tile);
        assertFalse(ConfMgr.getBooleanValue("", key, true));
    }
}
