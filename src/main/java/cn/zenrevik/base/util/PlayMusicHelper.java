/*
 * Starts playback for single songs, song lists and online lists, checking network, storage and
 * input before handing off to the play control module, and keeps the temporary now-playing list in
 * step. The static field from holds the key of the list that playback last came from;
 * playMusiclist and playOnlineMusic set it. singlePlayMusics saves from to config under
 * key_pre_play_list_from, and getFrom and isPlayCurrent read that saved value back. As a result,
 * isPlayCurrent sees a new source only after singlePlayMusics has saved it.
 */
package cn.zenrevik.base.util;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;

import java.util.ArrayList;
import java.util.List;

public class PlayMusicHelper
{
    private static final String FROM_SUFFIX = "from:";
    /**
     * Modes for singlePlayMusics. NULL leaves the temporary list as it is, CLEAR replaces its
     * contents, and MIDDLE inserts after the current song; any other value acts like MIDDLE.
     */
    public static final int     INSERT_TYPE_CLEAR                = 1;
    public static final int     INSERT_TYPE_MIDDLE               = 2;
    public static final int     INSERT_TYPE_NULL                 = 0;
    /**
     * Source key of the last list handed to play control. It starts empty and is written to config
     * only by singlePlayMusics.
     */
    private static String       from                             = "";

    /**
     * Checks run in order, and only the first failing check shows a toast. A rid of 0 is
     * treated as a locally scanned song.
     */
    public static boolean canSetMusicQuality()
    {
        boolean canSet = true;
        Music music = ModMgr.getPlayControl().getCurrentMusic();
        if (music == null)
        {
            ToastUtil.showDefault("当前无歌曲不能切换音质");
            canSet = false;
        }
        else if (music.rid == 0L)
        {
            ToastUtil.showDefault("本地扫描歌曲不能切换音质");
            canSet = false;
        }
        else if (!NetworkStateUtil.isAvaliable())
        {
            ToastUtil.showDefault("没有网络");
            canSet = false;
        }
        return canSet;
    }

    private static void clearAndInsertToNowPlayingList(List<Music> paramList)
    {
        // Deletes the whole range from 0 to the current size and then appends, so the temporary
        // list ends up holding only the given songs. The list must already exist.
        ModMgr.getListMgr().deleteMusicRange("list.temporary", 0, ModMgr.getListMgr().getList("list.temporary").size());
        ModMgr.getListMgr().insertMusics("list.temporary", paramList);
    }

    public static String getFrom()
    {
        return ConfMgr.get("appconfig", "key_pre_play_list_from", null);
    }

    // Inserts after the currently playing song, or appends if that is not possible
    private static void insertMusicToNowPlayingList(List<Music> paramList, MusicList paramMusicList)
    {
        if (paramMusicList.size() == 0)
            ModMgr.getListMgr().insertMusics("list.temporary", paramList);
        else
        {
            // Example: in a list of 5 songs with current index 2, the songs go in at position 3.
            // At index 4 they go in at position 5, which equals the size, so they land at the end.
            // Only an index of 5 or more takes the plain append branch.
            int i = ModMgr.getPlayControl().getCurrentIndex();
            if (i + 1 > paramMusicList.size())
                ModMgr.getListMgr().insertMusics("list.temporary", paramList);
            else
                ModMgr.getListMgr().insertMusicsAt("list.temporary", paramList, i + 1);
        }
    }

    public static boolean isPlayCurrent(long paramLong)
    {
        // Builds the key as "from:" plus the id, the same form playOnlineMusic stores, so an
        // online list can be matched by its id alone.
        return isPlayCurrent("from:" + paramLong);
    }

    public static boolean isPlayCurrent(MusicList paramMusicList)
    {
        return isPlayCurrent(paramMusicList.getListKey());
    }

    private static boolean isPlayCurrent(String paramString)
    {
        // Compares against the saved value rather than the static field. When nothing has been
        // saved, getFrom returns null and the result is false.
        return paramString.equals(getFrom());
    }

    public static void play(Music paramMusic)
    {
        // Checks network first and then the SD card; only the first check that fails shows a
        // toast.
        if (!NetworkStateUtil.isAvaliable())
            ToastUtil.showDefault("没有网络无法播放");
        else if (!SDCardUtils.isAvaliable())
            ToastUtil.showDefault("SD卡不可用");
        else
        {
            ArrayList localArrayList = new ArrayList();
            localArrayList.add(paramMusic);
            ModMgr.getPlayControl().play(localArrayList, 0, 2);
        }
    }

    public static void play(List<Music> paramList, int paramInt)
    {
        if (!NetworkStateUtil.isAvaliable())
            ToastUtil.showDefault("没有网络无法播放");
        else if ((paramList == null) || (paramList.size() < 1))
            ToastUtil.showDefault("没有选中的歌曲！");
        else if (!SDCardUtils.isAvaliable())
            ToastUtil.showDefault("SD卡不可用");
        else
        {
            // Only a negative index is raised to 0; an index past the end is passed on unchanged.
            if (paramInt < 0)
                paramInt = 0;
            ModMgr.getPlayControl().play(paramList, paramInt, 2);
        }
    }

    public static void playMusiclist(MusicList paramMusicList, int paramInt)
    {
        if ((paramMusicList == null) || (paramMusicList.size() == 0))
            ToastUtil.showDefault("无歌曲播放");
        else
        {
            // An out-of-range index restarts from the first song; for example, 7 in a 5-song list
            // plays index 0.
            if ((paramInt < 0) || (paramInt >= paramMusicList.size()))
                paramInt = 0;
            // The list key is recorded before play starts, so a later singlePlayMusics call saves
            // this list as the source.
            from = paramMusicList.getListKey();
            ModMgr.getPlayControl().play(paramMusicList, paramInt, 1);
        }
    }

    public static void playOnlineMusic(List<Music> paramList, long paramLong, int paramInt)
    {
        if (!NetworkStateUtil.isAvaliable())
            ToastUtil.showDefault("没有网络无法播放");
        else if ((paramList == null) || (paramList.size() < 1))
            ToastUtil.showDefault("没有选中的歌曲！");
        else if (!SDCardUtils.isAvaliable())
        {
            ToastUtil.showDefault("SD卡不可用");
        }
        else
        {
            if (paramInt < 0)
                paramInt = 0;
            // For example, an id of 42 gives "from:42", which is what isPlayCurrent(42) later
            // compares against.
            from = "from:" + paramLong;
            ModMgr.getPlayControl().play(paramList, paramInt, 1);
        }
    }

    /**
     * Picks the target song before the list changes, so it can be found again in the updated
     * temporary list. Returns the play control's result, or false when the temporary list is
     * missing.
     */
    public static boolean singlePlayMusics(List<Music> musics, int index, int insertType)
    {
        boolean played = false;
        // A negative index is treated as 0.
        Music music = musics.get(index < 0 ? 0 : index);
        MusicList temporaryList = ModMgr.getListMgr().getList("list.temporary");
        if (temporaryList == null)
        {
            ToastUtil.showDefault("播放失败，请稍后再试");
        }
        else
        {
            // Saves the current source key to config before the list changes, which is what
            // getFrom and isPlayCurrent read later.
            ConfMgr.set("appconfig", "key_pre_play_list_from", from, true);
            switch (insertType)
            {
                case INSERT_TYPE_NULL:
                    break;
                case INSERT_TYPE_CLEAR:
                    clearAndInsertToNowPlayingList(musics);
                    break;
                case INSERT_TYPE_MIDDLE:
                    insertMusicToNowPlayingList(musics, temporaryList);
                    break;
                default:
                    insertMusicToNowPlayingList(musics, temporaryList);
                    break;
            }
            // Fetches the list again after the insert and looks up the chosen song in it to get
            // the position to play from.
            MusicList nowPlayingList = ModMgr.getListMgr().getList("list.temporary");
            int playIndex = nowPlayingList.indexOf(music);
            played = ModMgr.getPlayControl().play(nowPlayingList, playIndex, 0);
        }
        return played;
    }
}
