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
  static DownloadTask currentTask = null;
  private static int STATE_IDLE;
  static int STATE_DOWNLOADING;
  private static int STATE_PAUSED;
  static int STATE_FAILED;
  static int STATE_FINISHED;
  static int STATE_STOPPED;
  MusicList cachedMvList;
  MusicList downloadMusicList;
  MVCacheDBHelper dbHelper;
  /**
   * Tasks parallel the entries of downloadMusicList. runningCount is expected to stay at 0 or 1.
   */
  ArrayList downloadTasks = new ArrayList();
  int runningCount = 0;
  private boolean hadDownloadError = false;
  private AppObserver appObserver = new MVDownloadAppObserver(this);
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

  private DownloadTask buildTask(Music paramMusic, DownloadProxy.Quality paramQuality, DownloadState paramDownloadState)
  {
    DownloadTask localDownloadTask = new DownloadTask();
    localDownloadTask.music = paramMusic;
    localDownloadTask.music.downQuality = paramQuality;
    localDownloadTask.state = paramDownloadState;
    localDownloadTask.progress = 0.0F;
    localDownloadTask.quality = paramQuality;
    // Progress is a fraction from 0 to 1. For example, a downSize of 25 MB out of a fileSize of
    // 100 MB gives 0.25. When fileSize is 0, progress stays 0 rather than dividing by zero.
    if (paramMusic.fileSize != 0L)
      localDownloadTask.progress = ((float)paramMusic.downSize / (float)paramMusic.fileSize);
    return localDownloadTask;
  }

  private PlayDelegate.ErrorCode convertErrorCode(DownloadDelegate.ErrorCode paramErrorCode)
  {
    PlayDelegate.ErrorCode localErrorCode;
    // Any code not listed maps to OTHERDOWNERR.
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

  private void deleteMvFile(Music paramMusic)
  {
    if (paramMusic != null)
      KwFileUtils.deleteFile(mvFilePath(paramMusic));
  }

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

  private DownloadTask findValidTask(long paramLong)
  {
    // Ids of 0 or below never match.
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

  private boolean isMvFileExist(Music paramMusic)
  {
    if (paramMusic == null)
      return false;
    return KwFileUtils.isExist(paramMusic.filePath);
  }

  private void loadTasks()
  {
    if (this.downloadMusicList != null)
    {
      Iterator localIterator = this.downloadMusicList.iterator();
      while (localIterator.hasNext())
      {
        Music localMusic = (Music)localIterator.next();
        // Tasks restored from the database start Paused, so nothing downloads after init until a
        // task is resumed.
        DownloadTask localDownloadTask = buildTask(localMusic, localMusic.downQuality, DownloadState.Paused);
        if (localDownloadTask != null)
          this.downloadTasks.add(localDownloadTask);
      }
    }
  }

  private String mvFileName(Music paramMusic)
  {
    long l = paramMusic.rid;
    // For example, musicId 123 at low quality gives "123_MP4L.mp4". The temp and final paths use
    // the same name in different directories.
    String str = l + "_" + qualityLabel(paramMusic) + ".mp4";
    return str;
  }

  /**
   * downQuality takes precedence over mvQuality. The default is "MP4".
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

  private void recordDownloadAdded(int paramInt)
  {
    // The count is kept in config. release() resets it to 0.
    ConfMgr.setIntValue("download", "mvdownload_add_count", paramInt, true);
    MessageManager localMessageManager = MessageManager.getInstance();
    localMessageManager.asyncNotify(MessageID.OBSERVER_MVDOWNLOAD, new MVTasksAddedNotifier(this, paramInt));
    notifyListChanged();
  }

  private void removeCachedFile(Music paramMusic)
  {
    if (paramMusic != null)
    {
      String str = tempFilePath(paramMusic);
      DownCacheMgr.deleteCacheFile(str);
    }
  }

  private void sendMvStateBroadcast(String paramString1, long paramLong, int paramInt, String paramString2)
  {
    Intent localIntent = new Intent(paramString1);
    Bundle localBundle = new Bundle();
    localBundle.putLong("mvId", paramLong);
    localBundle.putInt("downState", paramInt);
    localBundle.putString("downMessage", paramString2);
    localBundle.putString("cooperateName", "samplemusic");
    localIntent.putExtras(localBundle);
    // The broadcast is dropped when no MainActivity instance exists.
    if (MainActivity.getInstance() != null)
      MainActivity.getInstance().sendBroadcast(localIntent);
  }

  private void sendStateToApp(DownloadTask paramDownloadTask)
  {
    String str1 = paramDownloadTask.broadcastAction;
    // No broadcast is sent when the task has no action string.
    if (!TextUtils.isEmpty(str1))
    {
      // Waiting, Preparing and Downloading are all reported as downloading. States not listed are
      // reported as idle with an empty message.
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

  private void stopCaching(DownloadTask paramDownloadTask, boolean paramBoolean)
  {
    // Acts only on the task currently downloading. Stopping a waiting or paused task leaves
    // runningCount and currentTask untouched.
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

  public void addNewTask(Music paramMusic1, Music paramMusic2, DownloadTask paramDownloadTask)
  {
    // The task and its Music are appended to both lists together.
    this.downloadTasks.add(paramDownloadTask);
    ((MusicListInner)this.downloadMusicList).add(paramMusic2);
    // A null cached entry means the MV is new, so a row is inserted. Info is fetched when there is
    // no image URL; otherwise the image is preloaded.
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
    DownloadState localDownloadState = DownloadState.Waiting;
    return buildTask(paramMusic, paramQuality, localDownloadState);
  }

  @Override
  public boolean deleteTask(DownloadTask paramDownloadTask)
  {
    boolean bool = false;
    if (paramDownloadTask != null)
    {
      LogMgr.debug("MVDownloadMgrImpl", "下载：deleteTask");
      int j = paramDownloadTask.downloadId;
      stopCaching(paramDownloadTask, false);
      this.downloadTasks.remove(paramDownloadTask);
      MusicList localMusicList = this.downloadMusicList;
      long l = paramDownloadTask.music.rid;
      int k = localMusicList.indexOfId(l);
      // The temp file is deleted only when the entry was still in the download list.
      if (k > -1)
      {
        ((MusicListInner)this.downloadMusicList).removeAt(k);
        removeCachedFile(paramDownloadTask.music);
      }
      // currentTask is cleared here even when stopCaching left it alone because the task was not
      // Downloading.
      if ((currentTask != null) && (currentTask.downloadId == j))
        currentTask = null;
      MVCacheDBHelper localMVCacheDBHelper = this.dbHelper;
      long l2 = paramDownloadTask.music.rid;
      String str2 = paramDownloadTask.music.mvQuality;
      localMVCacheDBHelper.deleteMusic(l2, str2);
      // Deleting may free the single download slot, so the next waiting task is started.
      startNextTask();
      notifyListChanged();
      bool = true;
    }
    return bool;
  }

  final String mvFilePath(Music paramMusic)
  {
    return DirUtils.getDirectory(21) + mvFileName(paramMusic);
  }

  @Override
  public boolean removeCachedMv(Music paramMusic, String paramString)
  {
    int i = this.cachedMvList.indexOfId(paramMusic.rid);
    if (i != -1)
    {
      Music localMusic = this.cachedMvList.get(i);
      // The cached entry is removed only when its stored mvQuality equals the requested one.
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
    MessageManager localMessageManager = MessageManager.getInstance();
    localMessageManager.asyncNotify(MessageID.OBSERVER_MVDOWNLOAD, new MVListChangedNotifier(this));
  }

  private void notifyTaskChanged(DownloadTask paramDownloadTask)
  {
    // Only tasks with fromType 100 get the external broadcast.
    if (paramDownloadTask.fromType == 100)
      sendStateToApp(paramDownloadTask);
    MessageManager localMessageManager = MessageManager.getInstance();
    localMessageManager.asyncNotify(MessageID.OBSERVER_MVDOWNLOAD, new MVTaskStateNotifier(this, paramDownloadTask));
    // Failed tasks go to notifyFailed. All other states go to notifyChanged.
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
    MessageManager localMessageManager = MessageManager.getInstance();
    localMessageManager.asyncNotify(MessageID.OBSERVER_MVDOWNLOAD, new MVTaskFinishedNotifier(this, paramDownloadTask));
    ModMgr.getNotificationMgr().cancelDownloadNotification(paramDownloadTask);
  }

  /**
   * Does not start another task, unlike pauseDownload.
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
    // Pausing frees the slot, so the next waiting task can start.
    startNextTask();
    return true;
  }

  private final void pauseTask(DownloadTask paramDownloadTask)
  {
    // Failed tasks stay Failed. Pausing them is a no-op.
    if (paramDownloadTask.state != DownloadState.Failed)
    {
      stopCaching(paramDownloadTask, true);
      paramDownloadTask.state = DownloadState.Paused;
      notifyTaskChanged(paramDownloadTask);
    }
  }

  @Override
  public void init()
  {
    // The DB helper must exist before the lists are loaded. loadTasks needs downloadMusicList.
    this.dbHelper = MVCacheDBHelper.getInstance();
    MessageManager localMessageManager = MessageManager.getInstance();
    AppObserver localAppObserver = this.appObserver;
    localMessageManager.attachMessage(MessageID.OBSERVER_APP, localAppObserver);
    MusicList localMusicList = this.dbHelper.loadDownloadList();
    this.downloadMusicList = localMusicList;
    MusicList localMusicList2 = this.dbHelper.loadCachedList();
    this.cachedMvList = localMusicList2;
    loadTasks();
  }

  @Override
  public boolean isMvDownloaded(Music paramMusic, String paramString)
  {
    boolean bool = false;
    // An empty quality string always reports false.
    if (!TextUtils.isEmpty(paramString))
    {
      int i = this.cachedMvList.indexOfId(paramMusic.rid);
      if (i != -1)
      {
        Music localMusic = this.cachedMvList.get(i);
        long l1 = localMusic.rid;
        long l2 = paramMusic.rid;
        // Requires both a matching quality label and the file on disk.
        if ((l1 == l2) && (paramString.equals(qualityLabel(localMusic)))) {
          bool = KwFileUtils.isExist(localMusic.filePath);
        }
      }
    }
    return bool;
  }

  @Override
  public Uri getMvUri(Music paramMusic, String paramString)
  {
    Uri localUri = null;
    if (paramMusic != null)
    {
      // The path is built directly from paramString, so it must be "MP4" or "MP4L" to match
      // mvFileName. Returns null when the file is absent.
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
    MessageManager localMessageManager = MessageManager.getInstance();
    AppObserver localAppObserver = this.appObserver;
    localMessageManager.detachMessage(MessageID.OBSERVER_APP, localAppObserver);
  }

  @Override
  public void retryTask(DownloadTask paramDownloadTask)
  {
    // The task is only queued here. It starts right away only if no other download is running.
    paramDownloadTask.state = DownloadState.Waiting;
    notifyTaskChanged(paramDownloadTask);
    startNextTask();
  }

  private void startDownload(DownloadTask paramDownloadTask)
  {
    if ((paramDownloadTask != null) && MainService.isConnected())
    {
      DownloadProxy localMainService = MainService.getDownloadProxy();
      Music localMusic = paramDownloadTask.music;
      DownloadProxy.DownType localDownType = DownloadProxy.DownType.DOWNMV;
      DownloadProxy.Quality localQuality = paramDownloadTask.quality;
      DownloadDelegate localDownloadDelegate = this.downloadDelegate;
      Handler localHandler = new Handler();
      int i = localMainService.addTask(localMusic, localDownType, localQuality, localDownloadDelegate, localHandler);
      paramDownloadTask.downloadId = i;
      currentTask = paramDownloadTask;
      currentTask.state = DownloadState.Downloading;
      notifyTaskChanged(currentTask);
    }
  }

  /**
   * Runs at most one download at a time: it does nothing while runningCount is 1 or more.
   * Otherwise it walks the tasks in list order and starts the first Waiting task whose quality
   * passes the checker, then stops.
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
        if (ModMgr.getVipMgr().checkDownloadQuality(localQuality) != 1)
        {
          if (!this.hadDownloadError)
            this.hadDownloadError = true;
          localDownloadTask.state = DownloadState.Failed;
          notifyTaskChanged(localDownloadTask);
          // Once one task fails the quality check, every later Waiting task in this pass is set to
          // Paused instead of being tried.
          bool = true;
          continue;
        }
        if (!MainService.isConnected())
          break;
        startDownload(localDownloadTask);
        // runningCount is decremented only in stopCaching, and only for the current task while it
        // is Downloading.
        this.runningCount = (1 + this.runningCount);
        break;
      }
    }
  }

  @Override
  public int addDownload(Music paramMusic, String paramString1, int paramInt, String paramString2)
  {
    int i;
    if (paramMusic == null)
    {
      i = -3;
    }
    else
    {
      DownloadProxy.Quality localQuality;
      // Any quality string other than "MP4L", including null, is treated as high quality.
      if ("MP4L".equals(paramString1))
        localQuality = DownloadProxy.Quality.Q_MV_LOW;
      else
        localQuality = DownloadProxy.Quality.Q_MV_HIGH;
      ServiceLogUtils.logMusicOperation(MusicOperationLog.OperationType.MvDownload, paramMusic, null,
          localQuality == DownloadProxy.Quality.Q_MV_HIGH ? 0 : 1);
      int j = this.downloadMusicList.indexOfId(paramMusic.rid);
      if (-1 != j)
      {
        Music localMusic3 = this.downloadMusicList.get(j);
        // A request with a higher quality ordinal than the queued entry replaces that entry in
        // place. An equal or lower request falls to the else branch, which keeps the existing
        // task.
        if (localQuality.ordinal() > localMusic3.downQuality.ordinal())
        {
          // The MV being upgraded is the running download. It is stopped and restarted at the new
          // quality under the same currentTask, so runningCount stays at 1.
          if ((currentTask != null) && (currentTask.music.rid == paramMusic.rid))
          {
            MainService.getDownloadProxy().removeTask(currentTask.downloadId, false);
            // Works on a copy so the caller's Music keeps its quality. Q_MV_LOW makes the temp
            // name end in "_MP4L.mp4", for example "123_MP4L.mp4", which is the partial file to
            // delete.
            Music localMusic4 = paramMusic.copy();
            localMusic4.downQuality = DownloadProxy.Quality.Q_MV_LOW;
            removeCachedFile(localMusic4);
            localMusic3.downQuality = localQuality;
            localMusic3.mvResource = paramMusic.mvResource;
            localMusic3.mvQuality = paramString1;
            localMusic3.downSize = 0L;
            localMusic3.downloadUrl = "";
            localMusic3.fileSize = 0L;
            DownloadProxy localMainService = MainService.getDownloadProxy();
            DownloadProxy.DownType localDownType = DownloadProxy.DownType.DOWNMV;
            DownloadDelegate localDownloadDelegate = this.downloadDelegate;
            Handler localHandler = new Handler();
            int i12 = localMainService.addTask(localMusic3, localDownType, localQuality, localDownloadDelegate, localHandler);
            currentTask.downloadId = i12;
          }
          else if (localMusic3.downSize > 0L)
          {
            removeCachedFile(localMusic3);
          }
          LogMgr.debug("MVDownloadMgrImpl", "替换时music obj id is: " + localMusic3.hashCode());
          localMusic3.downQuality = localQuality;
          // Falls back to the quality string when the request has no mvResource.
          if (TextUtils.isEmpty(paramMusic.mvResource))
            localMusic3.mvResource = paramString1;
          else
            localMusic3.mvResource = paramMusic.mvResource;
          localMusic3.mvQuality = paramString1;
          localMusic3.downSize = 0L;
          localMusic3.downloadUrl = "";
          localMusic3.fileSize = 0L;
          DownloadTask localDownloadTask2 = findTask(localMusic3.rid);
          localDownloadTask2.music = localMusic3;
          localDownloadTask2.fromType = paramInt;
          localDownloadTask2.broadcastAction = paramString2;
          // A running task stays Downloading so that the startNextTask call below does not start a
          // second download.
          if (localDownloadTask2.state != DownloadState.Downloading)
            localDownloadTask2.state = DownloadState.Waiting;
          localDownloadTask2.progress = 0.0F;
          localDownloadTask2.quality = localQuality;
          MVCacheDBHelper localMVCacheDBHelper = this.dbHelper;
          String str2 = MVCacheDBHelper.DOWNLOAD_TABLE;
          localMVCacheDBHelper.updateMusic(localMusic3, str2);
          startNextTask();
          notifyTaskChanged(localDownloadTask2);
          i = 0;
        }
        else
        {
          // Requesting the same or a lower quality only resumes a paused task. It then reports -1.
          DownloadTask localDownloadTask1 = findValidTask(localMusic3.rid);
          if ((localDownloadTask1 != null) && (localDownloadTask1.state == DownloadState.Paused))
            retryTask(localDownloadTask1);
          i = -1;
        }
      }
      else
      {
        Music localMusic1 = findCachedMusic(paramMusic.rid);
        if (localMusic1 != null)
        {
          // Cached entries stored with Q_AUTO get a concrete quality from their mvQuality string,
          // so the ordinal comparison below is meaningful.
          if (localMusic1.downQuality == DownloadProxy.Quality.Q_AUTO)
          {
            if ("MP4".equals(localMusic1.mvQuality))
              localMusic1.downQuality = DownloadProxy.Quality.Q_MV_HIGH;
            else if ("MP4L".equals(localMusic1.mvQuality))
              localMusic1.downQuality = DownloadProxy.Quality.Q_MV_LOW;
          }
          // Returns -2 when a cached file already exists at an equal or higher quality.
          if (isMvFileExist(localMusic1) && (localMusic1.downQuality.ordinal() >= localQuality.ordinal()))
            return -2;
          localMusic1.downSize = 0L;
          paramMusic.imageUrl = localMusic1.imageUrl;
        }
        // The queued entry is a copy with storage id 0, kept separate from the caller's object.
        Music localMusic2 = paramMusic.copy();
        long l = 0L;
        localMusic2.setDbId(l);
        localMusic2.mvResource = paramString1;
        localMusic2.mvQuality = paramString1;
        DownloadTask localDownloadTask3 = createTask(localMusic2, localQuality);
        localDownloadTask3.fromType = paramInt;
        localDownloadTask3.broadcastAction = paramString2;
        localDownloadTask3.music = localMusic2;
        localDownloadTask3.music.downQuality = localQuality;
        localDownloadTask3.music.fileSize = 0L;
        // If a local file is found, the task is handled on a worker thread. Otherwise it is queued
        // directly.
        String str1 = ModMgr.getMvLocalMgr().findLocalFile(localMusic2, paramString1);
        if (!TextUtils.isEmpty(str1))
        {
          KwThreadPool.runThread(KwThreadPool.JobType.NORMAL,
              new MVLocalFileCopier(this, localMusic2, str1, localDownloadTask3, localMusic1));
        }
        else
        {
          addNewTask(localMusic1, localMusic2, localDownloadTask3);
        }
        recordDownloadAdded(1);
        notifyTaskChanged(localDownloadTask3);
        i = 0;
      }
    }
    return i;
  }
}
