package cn.zenrevik.mvp.presenter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILocalMgrObserver;
import cn.zenrevik.kwmusiccap.BuildConfig;
import cn.zenrevik.mod.list.ListHelp;
import cn.zenrevik.mvp.iview.IMainView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's presenter: the trial of a trial build (BuildConfig.probationTime days from
 * the install; 0 = not a trial build) and the check that the songs of the local lists still have
 * their files (after each scan of local music and on each return to the screen); songs whose
 * files are gone leave the lists and the view is told.
 */
public class MainPresenter extends BasePresenter {
    private static final String TAG = "MainPresenter";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private Activity activity;
    private boolean checking = false;

    private final ILocalMgrObserver localObserver = new ILocalMgrObserver() {
        @Override
        public void ILocalMgrObserver_OnFinished(boolean stopped, int found, int failed, List musics) {
            if (!stopped) {
                refresh(null);
            }
        }
    };

    public void bindActivity(Activity activity) {
        this.activity = activity;
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LOCAL, localObserver);
    }

    public void unbindActivity(Activity activity) {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LOCAL, localObserver);
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * The trial check, then the check of the local songs.
     */
    public void loadData() {
        if (BuildConfig.probationTime > 0 && getView() != null) {
            ((IMainView) getView()).onProbation(getRemainingDays());
        }
        refresh(null);
    }

    /**
     * Checks the local and downloaded songs whose files lie under path (all of them for null) on
     * a background thread; the missing ones are taken out of the lists on the main thread.
     */
    public void refresh(final String path) {
        if (checking || !ModMgr.getListMgr().isReady()) {
            return;
        }
        final List<Music> musics = new ArrayList<Music>();
        addLocalSongs(musics, ListType.LIST_LOCAL_ALL, path);
        addLocalSongs(musics, ListType.LIST_DOWNLOAD_FINISHED, path);
        if (musics.isEmpty()) {
            return;
        }
        checking = true;
        KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                final List<Music> missing = new ArrayList<Music>();
                for (Music music : musics) {
                    if (!new File(music.filePath).exists() && !missing.contains(music)) {
                        missing.add(music);
                    }
                }
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        checking = false;
                        if (missing.isEmpty()) {
                            return;
                        }
                        LogMgr.i(TAG, missing.size() + " local songs have lost their files");
                        ListHelp.removeMusics(missing);
                        if (getView() != null) {
                            ((IMainView) getView()).onCheckLocalMusicExist(missing);
                        }
                    }
                });
            }
        });
    }

    public void destroy() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LOCAL, localObserver);
        activity = null;
        detachView();
    }

    private static void addLocalSongs(List<Music> out, ListType type, String path) {
        MusicList list = ModMgr.getListMgr().getList(type.getName());
        if (list == null) {
            return;
        }
        for (Music music : list.toList()) {
            if (!TextUtils.isEmpty(music.filePath) && (path == null || music.filePath.startsWith(path))) {
                out.add(music);
            }
        }
    }

    /**
     * Whole days of the trial left, counted from the install (from the first start when the
     * install time can't be read); negative once it has ended.
     */
    private long getRemainingDays() {
        long installed = 0;
        if (activity != null) {
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                installed = info.firstInstallTime;
            } catch (Exception e) {
                LogMgr.logException(TAG, e);
            }
        }
        if (installed <= 0) {
            installed = ConfMgr.getLongValue("appconfig", "probation_first_start", 0L);
            if (installed <= 0) {
                installed = System.currentTimeMillis();
                ConfMgr.setLongValue("appconfig", "probation_first_start", installed, false);
            }
        }
        long usedDays = (System.currentTimeMillis() - installed) / DAY_MS;
        return BuildConfig.probationTime - usedDays;
    }
}
