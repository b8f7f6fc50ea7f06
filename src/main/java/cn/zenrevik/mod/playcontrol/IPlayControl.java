package cn.zenrevik.mod.playcontrol;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.IModuleBase;

/**
 * 播放控制模块.
 * 可控制当前歌曲播放,暂停,停止,获取当前播放状态信息,获取和设置播放列表信息.
 */
public interface IPlayControl extends IModuleBase {
	/**
	 * 播放播放列表.
	 * 
	 * @param ml 播放列表.
	 * @return true表示成功,false表示失败.
	 */
	public boolean playList(MusicList ml);
	
	/**
	 * 播放播放列表中指定位置的歌曲. mode 0 plays ml itself; 1 (clear) and 2 (insert) first put
	 * its songs into the temporary list (PlayMusicHelper.singlePlayMusics).
	 */
	public boolean play(MusicList ml, int pos, int mode);
	
    /**
     * Plays list itself from posStart; len is the start offset in ms (-1 keeps the saved one when
     * the song is the current one).
     */
    boolean appendList(MusicList list, int posStart, int len);

	 /**
	 * 把音乐列表插入到正在播放列表里，并从索引位置开始播放
	 * @param musics 音乐列表
	 * @param posStart 音乐索引
	 * @param mode 1 clears the temporary list first, 2 inserts after the current song
	 * @return true表示播放成功， false表示播放失败
	 */
	public boolean play(java.util.List musics, int posStart, int mode);

	/**
	 * Saves the list, song, position and mode (ConfMgr "PlayControl"); at most once a second
	 * unless immed.
	 */
	public void saveState(boolean immed);

	/**
	 * Mutes or unmutes the music stream.
	 */
	public void setMute(boolean mute);

	/**
	 * Skips the (paid) song at pos and plays the one after it.
	 * 
	 * @param pos 歌曲位置,范围:0 <= pos < 播放列表大小.
	 * @return true表示成功,false表示失败.
	 */
	public boolean skipMusic(int pos);

	/**
	 * Starts the current song at the given position (milliseconds): a seek while the player
	 * has nothing loaded.
	 */
	public boolean playFrom(int position);

	/**
	 * Resumes the paused song.
	 */
	public boolean play();

	/**
	 * 0 repeat one, 1 in order, 2 loop the list, 3 shuffle.
	 */
	public void setPlayMode(int mode);

	/**
	 * 暂停播放.
	 */
	public void pause();

	/**
	 * Goes on after a song ended, as the play mode says.
	 */
	public void autoPlayNext();

	/**
	 * 获取当前获放列表中歌曲的数量.
	 * 
	 * @return 播放列表中歌曲的数量.
	 */
	public int getListSize();

	public boolean isMute();

	public int getPlayMode();
	
	/**
	 * Resumes a paused song, or starts the current one when nothing plays.
	 */
	public boolean continuePlay();
	
	public boolean playPre();
	
	public boolean playNext();

	/**
	 * 获取当前获放的歌曲在列表中的位置.
	 * 
	 * @return 若获取当前歌曲的位置成功返回该歌曲在列表中的索引,否则返回-1.
	 */
	public int getCurrentIndex();

	/**
	 * 获取当前播放的歌曲的信息.
	 * 
	 * @return 若能成功获取当前歌曲的信息则返回该歌曲的信息,否则返回null.
	 */
	public Music getCurrentMusic();

	public Music getNowPlayingMusic();

	public Music getNowPlayMusic();

	/**
	 * 获取当前歌曲的播放状态.
	 * 
	 * @return 当前的播放状态.
	 */
	public cn.zenrevik.service.PlayProxy.Status getStatus();
	
	/**
	 * 获取当前歌曲的播放时间.
	 * 
	 * @return 返回当前播放时间的大小,若当前正在播放没有歌曲则返回-1.
	 */
	public int getCurrentPos();

	public int getBufferingPos();
	
	/**
	 * 设置歌曲的播放进度.
	 * 
	 * @param pos	指定的歌曲播放位置.
	 */
	public void seek(int pos);

	/**
	 * 获取当前播放列表的时间长度.
	 * 
	 * @return 返回播放列表的时间长度,若没有播放列表则返回-1.
	 */
	public int getDuration();

	/**
	 * This is the current play list. Its size is what getListSize reports, and its indexes are
	 * what skipMusic accepts.
	 */
	public MusicList getNowPlayingList();
}
