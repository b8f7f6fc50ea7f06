/*
 * Declares the local-music module's operations, on top of IModuleBase: getting the local list and
 * lists by name or type, updating, adding and deleting songs, with an option to delete their
 * files, scanning a URI, refreshing, saved scan folders, saving lists from paths, scan status and
 * list history.
 */
package cn.zenrevik.mod.localmgr;

import android.net.Uri;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.IModuleBase;

import java.util.List;

public abstract interface ILocalMgr extends IModuleBase
{
  public abstract MusicList getLocalMusicList();

  public abstract void updateMusicList(MusicList musicList, int index);

  public abstract List getAllMusicLists();

  public abstract void scanUri(Uri uri);

  public abstract void addMusic(Music music);

  public abstract MusicList getMusicListByName(String name);

  public abstract void refreshLocalMusic();

  public abstract List getScannedFolders();

  public abstract void saveMusicList(List paths, boolean force);

  public abstract boolean isScanning();

  public abstract boolean deleteMusics(MusicList musicList, List musics, boolean deleteFiles);

  public abstract List getMusicListHistory();

  public abstract MusicList getMusicListByType(String name, ListType type);
}
