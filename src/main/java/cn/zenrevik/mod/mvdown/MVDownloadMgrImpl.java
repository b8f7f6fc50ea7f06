/*
 * Queues MV downloads one at a time and keeps their state in step across three places: the
 * in-memory task list, the database through MVCacheDBHelper, and the observers and system
 * notifications. init loads the queued and finished lists from the database; addDownload then
 * creates, upgrades or resumes a task. startNextTask hands at most one waiting task to the
 * download proxy. Pause, delete and quality-upgrade calls stop the running proxy task through
 * stopCaching or removeTask. The static currentTask and runningCount record the single active
 * download, so every path that starts or stops a download must update both.
 */
package cn.zenrevik.mod.mvdown;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.imageloader.AsyncImageLoader;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.MusicOperationLog;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.list.MusicListInner;
import cn.zenrevik.mod.mvcache.MVCacheMgrImpl;
import cn.zenrevik.mod.mvcache.db.MVCacheDBHelper;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.downloader.DownCacheMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MVDownloadMgrImpl
  implements IMVDownloadMgr
{
  /**
   * Static, so the active download is shared by every instance; set by startDownload and cleared
   * by stopCaching or deleteTask.
   */
  static DownloadTask currentTask = null;
  /**
   * Integer states that sendStateToApp puts into the "downState" broadcast extra; assigned in the
   * static block below.
   */
  private static int STATE_IDLE;
  static int STATE_DOWNLOADING;
  private static int STATE_PAUSED;
  static int STATE_FAILED;
  static int STATE_FINISHED;
  static int STATE_STOPPED;
  /**
   * Completed MVs loaded from the database; addDownload, isMvDownloaded and removeCachedMv look
   * entries up here by rid.
   */
  MusicList cachedMvList;
  /**
   * Queued music, kept in step with downloadTasks: addNewTask appends to both, and deleteTask
   * removes from both.
   */
  MusicList downloadMusicList;
  MVCacheDBHelper dbHelper;
  ArrayList downloadTasks = new ArrayList();
  /**
   * Only startNextTask increments this, and only when it is below 1, so at most one download runs;
   * stopCaching decrements it.
   */
  int runningCount = 0;
  /**
   * Set the first time a queued task fails the VIP quality check in startNextTask.
   */
  private boolean hadDownloadError = false;
  private AppObserver appObserver = new MVDownloadAppObserver(this);
  /**
   * Given to the download proxy on every addTask call, so proxy callbacks come back to this
   * manager.
   */
  private DownloadDelegate downloadDelegate = new MVDownloadDelegate(this);

  static
  {
    STATE_IDLE = 1;
    STATE_DOWNLOADING = 2;
    STATE_PAUSED = 3;
    STATE_FAILED = 4;
    STATE_FINISHED = 5;
    STATE_STOPPED = 6;
  }

  /**
   * Progress comes from bytes already downloaded, e.g. downSize 512 of fileSize 2048 gives 0.25; a
   * zero fileSize leaves it at 0 and avoids dividing by zero. The quality is written onto the
   * music as well as the task.
   */
  private DownloadTask buildTask(Music paramMusic, DownloadProxy.Quality paramQuality, DownloadState paramDownloadState)
  {
    DownloadTask localDownloadTask = new DownloadTask();
    localDownloadTask.music = paramMusic;
    localDownloadTask.music.downQuality = paramQuality;
    localDownloadTask.state = paramDownloadState;
    localDownloadTask.progress = 0.0F;
    localDownloadTask.quality = paramQuality;
    if (paramMusic.fileSize != 0L)
      localDownloadTask.progress = ((float)paramMusic.downSize / (float)paramMusic.fileSize);
    return localDownloadTask;
  }

  /**
   * Maps each download error one-to-one onto the matching play error; OTHERS and any unlisted
   * value both become OTHERDOWNERR.
   */
  private PlayDelegate.ErrorCode convertErrorCode(DownloadDelegate.ErrorCode paramErrorCode)
  {
    PlayDelegate.ErrorCode localErrorCode;
    switch (paramErrorCode)
    {
    case SUCCESS:
      localErrorCode = PlayDelegate.ErrorCode.SUCCESS;
      break;
    case ANTISTEALING_FAILED:
      localErrorCode = PlayDelegate.ErrorCode.NETWORK_ERROR_ANTISTEALING;
      break;
    case NO_NET:
      localErrorCode = PlayDelegate.ErrorCode.NO_NETWORK;
      break;
    case NET_ERROR:
      localErrorCode = PlayDelegate.ErrorCode.NETWORK_ERROR_DOWNERR;
      break;
    case IO_ERROR:
      localErrorCode = PlayDelegate.ErrorCode.IO_ERROR;
      break;
    case NO_SDCARD:
      localErrorCode = PlayDelegate.ErrorCode.NO_SDCARD;
      break;
    case LIMIT_SPACE:
      localErrorCode = PlayDelegate.ErrorCode.LIMIT_SPACE_DOWNERR;
      break;
    case LIMIT_SPACE_MV:
      localErrorCode = PlayDelegate.ErrorCode.LIMIT_SPACE_DOWNERR_MV;
      break;
    case NOSPACE:
      localErrorCode = PlayDelegate.ErrorCode.NO_SPACE;
      break;
    case ONLYWIFI:
      localErrorCode = PlayDelegate.ErrorCode.ONLYWIFI;
      break;
    case OTHERS:
      localErrorCode = PlayDelegate.ErrorCode.OTHERDOWNERR;
      break;
    default:
      localErrorCode = PlayDelegate.ErrorCode.OTHERDOWNERR;
      break;
    }
    return localErrorCode;
  }

  /**
   * Deletes the finished file in the final MV directory, not the partial file that
   * removeCachedFile handles.
   */
  private void deleteMvFile(Music paramMusic)
  {
    if (paramMusic != null)
      KwFileUtils.deleteFile(mvFilePath(paramMusic));
  }

  /**
   * Linear search by rid; returns the first match or null.
   */
  private DownloadTask findTask(long paramLong)
  {
    Iterator localIterator = this.downloadTasks.iterator();
    while (localIterator.hasNext())
    {
      DownloadTask localDownloadTask = (DownloadTask)localIterator.next();
      if (localDownloadTask.music.rid == paramLong)
        return localDownloadTask;
    }
    return null;
  }

  /**
   * Same search as findTask, but any rid of zero or less returns null without scanning.
   */
  private DownloadTask findValidTask(long paramLong)
  {
    if (paramLong > 0L)
    {
      Iterator localIterator = this.downloadTasks.iterator();
      while (localIterator.hasNext())
      {
        DownloadTask localDownloadTask = (DownloadTask)localIterator.next();
        if (localDownloadTask.music.rid == paramLong)
          return localDownloadTask;
      }
    }
    return null;
  }

  private Music findCachedMusic(long paramLong)
  {
    int i = this.cachedMvList.indexOfId(paramLong);
    if (i != -1)
      return this.cachedMvList.get(i);
    return null;
  }

  /**
   * Checks the path stored on the music, not the path mvFilePath would build.
   */
  private boolean isMvFileExist(Music paramMusic)
  {
    if (paramMusic == null)
      return false;
    return KwFileUtils.isExist(paramMusic.filePath);
  }

  /**
   * Tasks restored from the database all start Paused, so nothing downloads after init until a
   * task is resumed or retried.
   */
  private void loadTasks()
  {
    if (this.downloadMusicList != null)
    {
      Iterator localIterator = this.downloadMusicList.iterator();
      while (localIterator.hasNext())
      {
        Music localMusic = (Music)localIterator.next();
        DownloadTask localDownloadTask = buildTask(localMusic, localMusic.downQuality, DownloadState.Paused);
        if (localDownloadTask != null)
          this.downloadTasks.add(localDownloadTask);
      }
    }
  }

  /**
   * Builds "<rid>_<label>.mp4", e.g. rid 123 at Q_MV_LOW gives "123_MP4L.mp4"; the temp path and
   * the final path both use this name.
   */
  private String mvFileName(Music paramMusic)
  {
    return paramMusic.rid + "_" + qualityLabel(paramMusic) + ".mp4";
  }

  /**
   * downQuality takes precedence over the mvQuality string; if neither matches a known value, the
   * label defaults to "MP4".
   */
  private String qualityLabel(Music paramMusic)
  {
    String str = "MP4";
    if (paramMusic.downQuality == DownloadProxy.Quality.Q_MV_HIGH)
      str = "MP4";
    else if (paramMusic.downQuality == DownloadProxy.Quality.Q_MV_LOW)
      str = "MP4L";
    else if ("MP4".equals(paramMusic.mvQuality))
      str = "MP4";
    else if ("MP4L".equals(paramMusic.mvQuality))
      str = "MP4L";
    return str;
  }

  /**
   * The count goes to config with the flag true, while release resets it with false; observers get
   * both the added count and a list-changed event.
   */
  private void recordDownloadAdded(int paramInt)
  {
    ConfMgr.setIntValue("download", "mvdownload_add_count", paramInt, true);
    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVDOWNLOAD, new MVTasksAddedNotifier(this, paramInt));
    notifyListChanged();
  }

  /**
   * Removes the partial file from the download cache directory; the name depends on the music's
   * current downQuality, so call it before changing the quality.
   */
  private void removeCachedFile(Music paramMusic)
  {
    if (paramMusic != null)
    {
      DownCacheMgr.deleteCacheFile(tempFilePath(paramMusic));
    }
  }

  /**
   * The receiving app reads the MV id, the integer state and a message from the extras; nothing is
   * sent when MainActivity has no instance.
   */
  private void sendMvStateBroadcast(String paramString1, long paramLong, int paramInt, String paramString2)
  {
    Intent localIntent = new Intent(paramString1);
    Bundle localBundle = new Bundle();
    localBundle.putLong("mvId", paramLong);
    localBundle.putInt("downState", paramInt);
    localBundle.putString("downMessage", paramString2);
    localBundle.putString("cooperateName", "samplemusic");
    localIntent.putExtras(localBundle);
    if (MainActivity.getInstance() != null)
      MainActivity.getInstance().sendBroadcast(localIntent);
  }

  /**
   * Sends only when the task has a broadcast action. Waiting, Preparing and Downloading all map to
   * STATE_DOWNLOADING, and states not listed stay STATE_IDLE. Only Preparing, Failed and Finished
   * carry a message text.
   */
  private void sendStateToApp(DownloadTask paramDownloadTask)
  {
    String str1 = paramDownloadTask.broadcastAction;
    if (!TextUtils.isEmpty(str1))
    {
      int i = STATE_IDLE;
      String str2 = "";
      switch (paramDownloadTask.state)
      {
      case Waiting:
        i = STATE_DOWNLOADING;
        break;
      case Preparing:
        i = STATE_DOWNLOADING;
        str2 = "下载开始";
        break;
      case Downloading:
        i = STATE_DOWNLOADING;
        break;
      case Paused:
        i = STATE_PAUSED;
        break;
      case Failed:
        i = STATE_FAILED;
        str2 = "下载失败";
        break;
      case Finished:
        i = STATE_FINISHED;
        str2 = "下载完成";
        break;
      default:
        break;
      }
      LogMgr.debug("MVDown", "send to " + str1 + " -->state:" + i + ":" + str2);
      sendMvStateBroadcast(str1, paramDownloadTask.music.rid, i, str2);
    }
  }

  /**
   * Acts only when this task is the current one and is Downloading; any other task is left
   * untouched, including runningCount. The flag goes straight to the proxy's removeTask: pausing
   * passes true and deleting passes false.
   */
  private void stopCaching(DownloadTask paramDownloadTask, boolean paramBoolean)
  {
    if ((currentTask != null) && (paramDownloadTask.downloadId == currentTask.downloadId) && (paramDownloadTask.state == DownloadState.Downloading))
    {
      String str = "向缓存模块发消息停止缓存,当前歌曲：" + paramDownloadTask.music.name;
      LogMgr.debug("MVDownloadMgrImpl", str);
      MainService.getDownloadProxy().removeTask(paramDownloadTask.downloadId, paramBoolean);
      this.runningCount -= 1;
      ModMgr.getNotificationMgr().throttleDownloadUpdate(paramDownloadTask);
      currentTask = null;
    }
  }

  private String tempFilePath(Music paramMusic)
  {
    return DirUtils.getDirectory(7) + mvFileName(paramMusic);
  }

  /**
   * The first music is the matching completed entry, or null. With null, a database row is
   * inserted and then either the MV info is fetched (when there is no image URL) or the stored
   * info is updated and the cover image is preloaded. The new task is then offered to the queue.
   */
  public void addNewTask(Music paramMusic1, Music paramMusic2, DownloadTask paramDownloadTask)
  {
    this.downloadTasks.add(paramDownloadTask);
    ((MusicListInner)this.downloadMusicList).add(paramMusic2);
    if (paramMusic1 == null)
    {
      this.dbHelper.insertMusic(paramMusic2);
      if (TextUtils.isEmpty(paramMusic2.imageUrl))
      {
        MVCacheMgrImpl.fetchMvInfo(paramMusic2, new MVInfoFetchedListener(this, paramMusic2));
      }
      else
      {
        this.dbHelper.updateMusicInfo(paramMusic2);
        if (!AsyncImageLoader.getInstance().isCached(paramMusic2.imageUrl, CacheCategoryNames.CATEGORY_MVPIC_TYPE))
          AsyncImageLoader.getInstance().loadImage(paramMusic2.imageUrl, CacheCategoryNames.CATEGORY_MVPIC_TYPE, null, false);
      }
    }
    startNextTask();
  }

  private DownloadTask createTask(Music paramMusic, DownloadProxy.Quality paramQuality)
  {
    return buildTask(paramMusic, paramQuality, DownloadState.Waiting);
  }

  /**
   * Stops the proxy before removing the task so runningCount drops and the next task can start.
   * The partial file is deleted only when the music was found in the queued list. currentTask is
   * cleared again because stopCaching leaves it set when the task was not in the Downloading
   * state.
   */
  @Override
  public boolean deleteTask(DownloadTask task)
  {
    boolean deleted = false;
    if (task != null)
    {
      LogMgr.debug("MVDownloadMgrImpl", "下载：deleteTask");
      int downloadId = task.downloadId;
      stopCaching(task, false);
      this.downloadTasks.remove(task);
      int index = this.downloadMusicList.indexOfId(task.music.rid);
      if (index > -1)
      {
        ((MusicListInner)this.downloadMusicList).removeAt(index);
        removeCachedFile(task.music);
      }
      if ((currentTask != null) && (currentTask.downloadId == downloadId))
        currentTask = null;
      // Deletes the row matching the rid and quality string; startNextTask then fills the free
      // slot.
      this.dbHelper.deleteMusic(task.music.rid, task.music.mvQuality);
      startNextTask();
      notifyListChanged();
      deleted = true;
    }
    return deleted;
  }

  final String mvFilePath(Music paramMusic)
  {
    return DirUtils.getDirectory(21) + mvFileName(paramMusic);
  }

  /**
   * Removes the entry only when the quality string matches the stored mvQuality, so other
   * qualities of the same MV are kept; it deletes the list entry, the file and the database row,
   * in that order.
   */
  @Override
  public boolean removeCachedMv(Music paramMusic, String paramString)
  {
    int i = this.cachedMvList.indexOfId(paramMusic.rid);
    if (i != -1)
    {
      Music localMusic = this.cachedMvList.get(i);
      if (paramString.equals(localMusic.mvQuality))
      {
        ((MusicListInner)this.cachedMvList).removeAt(i);
        deleteMvFile(localMusic);
        this.dbHelper.deleteMusic(paramMusic.rid, paramString);
        notifyListChanged();
        return true;
      }
    }
    return false;
  }

  final void notifyListChanged()
  {
    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVDOWNLOAD, new MVListChangedNotifier(this));
  }

  /**
   * Only tasks whose fromType is 100 get an app broadcast. Failed tasks show a failure
   * notification, and every other state goes through the throttled progress update.
   */
  private void notifyTaskChanged(DownloadTask paramDownloadTask)
  {
    if (paramDownloadTask.fromType == 100)
      sendStateToApp(paramDownloadTask);
    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVDOWNLOAD, new MVTaskStateNotifier(this, paramDownloadTask));
    if (paramDownloadTask.state != DownloadState.Failed)
    {
      ModMgr.getNotificationMgr().throttleDownloadUpdate(paramDownloadTask);
    }
    else
    {
      ModMgr.getNotificationMgr().showDownloadFailedNotification(paramDownloadTask);
    }
  }

  final void notifyTaskFinished(DownloadTask paramDownloadTask)
  {
    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVDOWNLOAD, new MVTaskFinishedNotifier(this, paramDownloadTask));
    ModMgr.getNotificationMgr().cancelDownloadNotification(paramDownloadTask);
  }

  /**
   * Failed tasks keep their state, because pauseTask skips them; unlike pauseDownload, this does
   * not start another task.
   */
  public boolean pauseAll()
  {
    Iterator localIterator = this.downloadTasks.iterator();
    while (localIterator.hasNext())
    {
      DownloadTask localDownloadTask = (DownloadTask)localIterator.next();
      pauseTask(localDownloadTask);
    }
    return true;
  }

  @Override
  public boolean pauseDownload(DownloadTask paramDownloadTask)
  {
    pauseTask(paramDownloadTask);
    startNextTask();
    return true;
  }

  /**
   * Stops the proxy first so the running count is released before the state becomes Paused.
   */
  private final void pauseTask(DownloadTask paramDownloadTask)
  {
    if (paramDownloadTask.state != DownloadState.Failed)
    {
      stopCaching(paramDownloadTask, true);
      paramDownloadTask.state = DownloadState.Paused;
      notifyTaskChanged(paramDownloadTask);
    }
  }

  /**
   * The database helper must be set before the lists are loaded, and loadTasks needs the queued
   * list to be loaded first.
   */
  @Override
  public void init()
  {
    this.dbHelper = MVCacheDBHelper.getInstance();
    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, this.appObserver);
    this.downloadMusicList = this.dbHelper.loadDownloadList();
    this.cachedMvList = this.dbHelper.loadCachedList();
    loadTasks();
  }

  /**
   * True only when the requested label matches the completed entry's label from qualityLabel and
   * its file exists on disk; an empty label returns false.
   */
  @Override
  public boolean isMvDownloaded(Music paramMusic, String paramString)
  {
    boolean bool = false;
    if (!TextUtils.isEmpty(paramString))
    {
      int i = this.cachedMvList.indexOfId(paramMusic.rid);
      if (i != -1)
      {
        Music localMusic = this.cachedMvList.get(i);
        long l1 = localMusic.rid;
        long l2 = paramMusic.rid;
        if ((l1 == l2) && (paramString.equals(qualityLabel(localMusic)))) {
          bool = KwFileUtils.isExist(localMusic.filePath);
        }
      }
    }
    return bool;
  }

  /**
   * Builds the same path as mvFilePath but with the caller's label instead of the stored quality;
   * returns null when the file is missing or the music is null.
   */
  @Override
  public Uri getMvUri(Music paramMusic, String paramString)
  {
    Uri localUri = null;
    if (paramMusic != null)
    {
      File localFile = new File(DirUtils.getDirectory(21) + paramMusic.rid + "_" + paramString + ".mp4");
      if (localFile.exists())
        localUri = Uri.fromFile(localFile);
    }
    return localUri;
  }

  @Override
  public MusicList getCachedList()
  {
    return this.cachedMvList;
  }

  @Override
  public List getDownloadTasks()
  {
    return this.downloadTasks;
  }

  @Override
  public void release()
  {
    ConfMgr.setIntValue("download", "mvdownload_add_count", 0, false);
    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, this.appObserver);
  }

  /**
   * Moving the task back to Waiting makes it eligible in startNextTask, which runs right after.
   */
  @Override
  public void retryTask(DownloadTask paramDownloadTask)
  {
    paramDownloadTask.state = DownloadState.Waiting;
    notifyTaskChanged(paramDownloadTask);
    startNextTask();
  }

  /**
   * Does nothing while MainService is not connected; otherwise registers the task with the proxy
   * and makes it the current task.
   */
  private void startDownload(DownloadTask paramDownloadTask)
  {
    if ((paramDownloadTask != null) && MainService.isConnected())
    {
      paramDownloadTask.downloadId = MainService.getDownloadProxy().addTask(paramDownloadTask.music, DownloadProxy.DownType.DOWNMV,
          paramDownloadTask.quality, this.downloadDelegate, new Handler());
      currentTask = paramDownloadTask;
      currentTask.state = DownloadState.Downloading;
      notifyTaskChanged(currentTask);
    }
  }

  /**
   * Walks the tasks in list order and picks the first Waiting one. For example, with A, B and C
   * all Waiting: if A fails the quality check it becomes Failed and B and C become Paused; if A
   * passes while connected, A starts and the loop ends.
   */
  final void startNextTask()
  {
    LogMgr.debug("MVDownloadMgrImpl", "开始下一个下载任务");
    if (this.runningCount < 1)
    {
      boolean bool = false;
      Iterator localIterator = this.downloadTasks.iterator();
      while (localIterator.hasNext())
      {
        DownloadTask localDownloadTask = (DownloadTask)localIterator.next();
        if (localDownloadTask.state != DownloadState.Waiting)
          continue;
        // after the first failure the remaining waiting tasks are paused
        if (bool)
        {
          localDownloadTask.state = DownloadState.Paused;
          notifyTaskChanged(localDownloadTask);
          continue;
        }
        DownloadProxy.Quality localQuality = localDownloadTask.quality;
        // Any result other than 1 fails the task without contacting the proxy.
        if (ModMgr.getVipMgr().checkDownloadQuality(localQuality) != 1)
        {
          if (!this.hadDownloadError)
            this.hadDownloadError = true;
          localDownloadTask.state = DownloadState.Failed;
          notifyTaskChanged(localDownloadTask);
          bool = true;
          continue;
        }
        // When disconnected, the task stays Waiting for a later call.
        if (!MainService.isConnected())
          break;
        startDownload(localDownloadTask);
        this.runningCount = (1 + this.runningCount);
        break;
      }
    }
  }

  /**
   * Returns -3 for a null music, -1 when the MV is already queued at the same or a higher quality,
   * -2 when a completed file already exists at the same or a higher quality, and 0 when a task is
   * added or upgraded. "MP4L" selects low quality, and any other string selects high.
   */
  @Override
  public int addDownload(Music music, String quality, int fromType, String broadcastAction)
  {
    int result;
    if (music == null)
    {
      result = -3;
    }
    else
    {
      DownloadProxy.Quality downQuality;
      if ("MP4L".equals(quality))
        downQuality = DownloadProxy.Quality.Q_MV_LOW;
      else
        downQuality = DownloadProxy.Quality.Q_MV_HIGH;
      ServiceLogUtils.logMusicOperation(MusicOperationLog.OperationType.MvDownload, music, null,
          downQuality == DownloadProxy.Quality.Q_MV_HIGH ? 0 : 1);
      int index = this.downloadMusicList.indexOfId(music.rid);
      if (-1 != index)
      {
        Music queued = this.downloadMusicList.get(index);
        // An upgrade happens only when the requested quality's ordinal is greater than the queued
        // one; any other request falls through to the resume branch.
        if (downQuality.ordinal() > queued.downQuality.ordinal())
        {
          // The running download for this rid is restarted in place: the proxy task is removed,
          // the low-quality temp file is deleted, and the reset music is added again under the
          // same current task.
          if ((currentTask != null) && (currentTask.music.rid == music.rid))
          {
            MainService.getDownloadProxy().removeTask(currentTask.downloadId, false);
            Music lowCopy = music.copy();
            lowCopy.downQuality = DownloadProxy.Quality.Q_MV_LOW;
            removeCachedFile(lowCopy);
            queued.downQuality = downQuality;
            queued.mvResource = music.mvResource;
            queued.mvQuality = quality;
            queued.downSize = 0L;
            queued.downloadUrl = "";
            queued.fileSize = 0L;
            currentTask.downloadId = MainService.getDownloadProxy().addTask(queued, DownloadProxy.DownType.DOWNMV,
                downQuality, this.downloadDelegate, new Handler());
          }
          else if (queued.downSize > 0L)
          {
            // Here downQuality has not been changed yet, so the partial file deleted is the one
            // for the old quality.
            removeCachedFile(queued);
          }
          LogMgr.debug("MVDownloadMgrImpl", "替换时music obj id is: " + queued.hashCode());
          queued.downQuality = downQuality;
          // mvResource falls back to the quality string when the caller gave none.
          if (TextUtils.isEmpty(music.mvResource))
            queued.mvResource = quality;
          else
            queued.mvResource = music.mvResource;
          queued.mvQuality = quality;
          queued.downSize = 0L;
          queued.downloadUrl = "";
          queued.fileSize = 0L;
          DownloadTask queuedTask = findTask(queued.rid);
          queuedTask.music = queued;
          queuedTask.fromType = fromType;
          queuedTask.broadcastAction = broadcastAction;
          // A task that is downloading keeps that state because the proxy has already been
          // restarted; any other task goes back to Waiting.
          if (queuedTask.state != DownloadState.Downloading)
            queuedTask.state = DownloadState.Waiting;
          queuedTask.progress = 0.0F;
          queuedTask.quality = downQuality;
          this.dbHelper.updateMusic(queued, MVCacheDBHelper.DOWNLOAD_TABLE);
          startNextTask();
          notifyTaskChanged(queuedTask);
          result = 0;
        }
        else
        {
          // A paused duplicate is resumed, but the result is still -1 because no new task was
          // added.
          DownloadTask queuedTask = findValidTask(queued.rid);
          if ((queuedTask != null) && (queuedTask.state == DownloadState.Paused))
            retryTask(queuedTask);
          result = -1;
        }
      }
      else
      {
        Music cached = findCachedMusic(music.rid);
        if (cached != null)
        {
          // Entries stored with Q_AUTO get their quality from the mvQuality string so the ordinal
          // comparison below works.
          if (cached.downQuality == DownloadProxy.Quality.Q_AUTO)
          {
            if ("MP4".equals(cached.mvQuality))
              cached.downQuality = DownloadProxy.Quality.Q_MV_HIGH;
            else if ("MP4L".equals(cached.mvQuality))
              cached.downQuality = DownloadProxy.Quality.Q_MV_LOW;
          }
          if (isMvFileExist(cached) && (cached.downQuality.ordinal() >= downQuality.ordinal()))
            return -2;
          // A completed file at a lower quality, or a missing one, is downloaded again; the cover
          // image URL is carried over.
          cached.downSize = 0L;
          music.imageUrl = cached.imageUrl;
        }
        // The copy has its database id cleared, so the queued entry is stored separately from the
        // completed one.
        Music newMusic = music.copy();
        newMusic.setDbId(0L);
        newMusic.mvResource = quality;
        newMusic.mvQuality = quality;
        DownloadTask newTask = createTask(newMusic, downQuality);
        newTask.fromType = fromType;
        newTask.broadcastAction = broadcastAction;
        newTask.music = newMusic;
        newTask.music.downQuality = downQuality;
        newTask.music.fileSize = 0L;
        // When a matching local file exists, MVLocalFileCopier is given the new music, the file
        // path, the new task and the cached entry, and runs on a worker thread instead of the
        // network queue; the count and notifications below are sent in both cases.
        String localPath = ModMgr.getMvLocalMgr().findLocalFile(newMusic, quality);
        if (!TextUtils.isEmpty(localPath))
        {
          KwThreadPool.runThread(KwThreadPool.JobType.NORMAL,
              new MVLocalFileCopier(this, newMusic, localPath, newTask, cached));
        }
        else
        {
          addNewTask(cached, newMusic, newTask);
        }
        recordDownloadAdded(1);
        notifyTaskChanged(newTask);
        result = 0;
      }
    }
    return result;
  }
}
