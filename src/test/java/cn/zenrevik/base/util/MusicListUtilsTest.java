package cn.zenrevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.core.modulemgr.ModMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicListUtilsTest {

    @Test
    public void favouriteASongAndTakeItBack() throws Exception {
        DataBaseManager.init(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        while (!ModMgr.getListMgr().isReady() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Music song = new Music();
        song.rid = 1005;
        song.name = "like me";

        MusicListUtils.favoriteSong(song);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicListUtils.isFavorite(song));
        assertEquals("歌曲成功添加至我喜欢听列表", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ModMgr.getListMgr().getList("我喜欢听").indexOf(song));

        MusicListUtils.favoriteSong(song);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicListUtils.isFavorite(song));
        assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
    }
}
