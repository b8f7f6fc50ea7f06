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
	 * 播放播放列表中指定范围的歌曲
	 */
	public boolean playListRange(MusicList ml, int posStart, int len);
	
    /**
     * Takes the same arguments as playListRange: the source list, the index of the first song to
     * take, and how many songs to take.
     */
    boolean appendList(MusicList list, int posStart, int len);

	 /**
	 * 把音乐列表中索引位置开始len首的歌曲插入到正在播放列表里，并从索引位置开始播放
	 * @param musics 音乐列表
	 * @param posStart 音乐索引
	 * @param len 插入歌曲个数，- 1表示全部插入
	 * @return true表示播放成功， false表示播放失败
	 */
	public boolean playMusics(java.util.List musics, int posStart, int len);

	/**
	 * 设置当前播放列表是否循环播放.
	 * 
	 * @param isRepeat true表示循环播放,false表示不循环播放.
	 */
	public void setRepeat(boolean isRepeat);

	/**
	 * 设置当前播放列表是否乱序播放.
	 * 
	 * @param isShuffle true表示乱序播放,false表示不乱序播放.
	 */
	public void setShuffle(boolean isShuffle);

	/**
	 * 删除播放列表指定位置的歌曲.
	 * 
	 * @param pos 歌曲位置,范围:0 <= pos < 播放列表大小.
	 * @return true表示成功,false表示失败.
	 */
	public boolean removeAt(int pos);

	/**
	 * 判断指定索引是否有效.
	 * 
	 * @param pos 索引值.
	 * @return 若pos在0与播放列表大小之间则返回true,否则返回false.
	 */
	public boolean isValidIndex(int pos);

	/**
	 * 从第一首歌开始播放.
	 */
	public void play();

	/**
	 * 从指定位置开始播放.
	 * 
	 * @param pos 歌曲位置,范围:0 <= pos < 播放列表大小.
	 */
	public void playAt(int pos);

	/**
	 * 暂停播放.
	 */
	public void pause();

	/**
	 * 停止播放.
	 */
	public void stop();

	/**
	 * 获取当前获放列表中歌曲的数量.
	 * 
	 * @return 播放列表中歌曲的数量.
	 */
	public int getListSize();

	/**
	 * 获取播放列表中下一首歌曲是否存在(即当前播放列表是否已经播放完毕)
	 * 
	 * @return 播放列表中存在下一首歌返回true,否则返回false.
	 */
	public boolean hasNext();

	public int getPlayMode();
	
	public boolean isPlaying();
	
	/**
	 * isRepeat and isShuffle are the getters that match setRepeat and setShuffle.
	 */
	public boolean isRepeat();
	
	public boolean isShuffle();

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
	public int getPosition();
	
	/**
	 * 设置歌曲的播放进度.
	 * 
	 * @param pos	指定的歌曲播放位置.
	 */
	public void seekTo(int pos);

	/**
	 * 获取当前播放列表的时间长度.
	 * 
	 * @return 返回播放列表的时间长度,若没有播放列表则返回-1.
	 */
	public int getDuration();

	/**
	 * This is the current play list. Its size is what getListSize reports, and its indexes are
	 * what isValidIndex, playAt and removeAt accept.
	 */
	public MusicList getPlayList();
}
