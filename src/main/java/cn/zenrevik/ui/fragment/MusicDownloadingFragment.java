/*
 * Shows the download list of songs, with unfinished tasks and finished songs in one vertical
 * RecyclerView fed by MusicDownloadingAdapter, and switches to an empty-state view through
 * StateUtils when it holds no rows. The fragment registers as a download observer in onCreate, and
 * every task state, progress or list change re-renders through update(task). A play-control
 * observer, attached once the view exists, re-renders on real play, pause and continue so playing
 * markers stay current. Row clicks pause or resume tasks or play finished songs, while delete and
 * like actions call the managers and then refresh. After each task-driven refresh, an optional
 * MusicListUpdateListener receives the "download.finish" list.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import cn.zenrevik.base.bean.DownloadMusicBean;
import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.ui.StateUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.MusicDownloadingAdapter;

/**
 * Description: 正在下载的fragment
 */

public class MusicDownloadingFragment extends BaseKuwoFragment implements IDownloadMgrObserver {
    /**
     * Built in onViewCreated from the inflated view, so both update overloads need the view to
     * exist before they run.
     */
    private StateUtils stateUtils;
    /**
     * Stays null until onViewCreated; every refresh and every row action goes through this
     * adapter.
     */
    private MusicDownloadingAdapter musicDownloadingAdapter = null;
    private RecyclerView rvContent;

    public MusicDownloadingFragment() {
        setLayoutContentId(R.layout.fragment_recycleview);
    }

    /**
     * Does a full adapter refresh with no task, then picks the empty view or the list by item
     * count. It is used only by the play-control callbacks and, unlike update(task), it does not
     * notify musicListUpdateListener.
     */
    final void update() {
        musicDownloadingAdapter.update();
        if (musicDownloadingAdapter.getItemCount() == 0) {
            stateUtils.showEmpty();
        } else {
            stateUtils.hideStateView();
        }
    }

    /**
     * A null task means a whole-list refresh, as used for list changes, deletions and the first
     * render. After the empty-state check, the listener, if one is set, gets the current
     * finished-download list so it can follow changes caused by downloads.
     */
    final void update(DownloadTask task) {
        musicDownloadingAdapter.update(task);
        if (musicDownloadingAdapter.getItemCount() == 0) {
            stateUtils.showEmpty();
        } else {
            stateUtils.hideStateView();
        }
        if (musicListUpdateListener != null) {
            musicListUpdateListener.update(ModMgr.getListMgr().getList("download.finish"));
        }
    }

    @Override
    public void IDownloadObserver_OnStateChanged(DownloadTask task) {
        update(task);
    }

    @Override
    public void IDownloadObserver_OnProgressChanged(DownloadTask task) {
        update(task);
    }

    /**
     * The error code is not examined; any list change triggers a full refresh.
     */
    @Override
    public void IDownloadObserver_OnListChanged(int error) {
        update(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Download callbacks run from creation until onDestroy detaches them. The play-control
        // observer is attached later in onViewCreated but is detached here too.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_DOWNLOAD, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_DOWNLOAD, this);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateUtils = new StateUtils(view,null);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) rvContent.getItemAnimator()).setSupportsChangeAnimations(false);
        musicDownloadingAdapter = new MusicDownloadingAdapter(getContext());
        musicDownloadingAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                @SuppressWarnings("unchecked")
                DownloadMusicBean bean = ((MusicDownloadingAdapter) adapter).getItem(position);
                // A bean either wraps an unfinished DownloadTask or a finished Music, and
                // isDownloading selects which branch applies.
                if (bean.isDownloading()) {
                    // 未完成的任务：暂停或失败时继续下载，否则暂停
                    DownloadTask task = bean.getTask();
                    // Paused or Failed tasks are restarted only when a network is available, and a
                    // toast is shown otherwise. Any other state, such as a running task, is
                    // paused.
                    if (task.state == DownloadState.Paused || task.state == DownloadState.Failed) {
                        if (!NetworkStateUtil.isAvaliable()) {
                            ToastUtil.showDefault("没有网络无法操作");
                        } else {
                            ModMgr.getDownloadMgr().startTask(task, true);
                        }
                    } else {
                        ModMgr.getDownloadMgr().pauseTask(task);
                    }
                } else {
                    // 开始播放下载列表
                    PlayMusicHelper.playMusiclist(ModMgr.getListMgr().getList("download.finish"), position - ModMgr.getListMgr().getList("download.unfinish").size());
                    // The play index above assumes unfinished tasks fill the top rows. For
                    // example, with 3 unfinished tasks, a click on position 5 plays entry 2 of
                    // "download.finish". The refresh then redraws the playing marker.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        musicDownloadingAdapter.setOnItemDeleteListener(new MusicDownloadingAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(MusicDownloadingAdapter musicDownloadingAdapter, int position) {
                // Rejects positions past the end, which can arrive when the list shrank before the
                // click was handled.
                if (position >= musicDownloadingAdapter.getItemCount()) {
                    return;
                }
                DownloadMusicBean bean = musicDownloadingAdapter.getItem(position);
                if (bean.isDownloading()) {
                    DownloadTask task = bean.getTask();
                    // The list is refreshed only when the manager reports the deletion succeeded,
                    // and a failure toast is shown otherwise.
                    if (ModMgr.getDownloadMgr().deleteTask(task)) {
                        update(null);
                        ToastUtil.show("已删除");
                    } else {
                        ToastUtil.show("删除失败");
                    }
                } else {
                    // delete finished music
                    @SuppressWarnings("unchecked")
                    Music music = bean.getMusic();
                    MusicList musicList = ModMgr.getListMgr().getList("download.finish");
                    // Finished songs are removed from the "download.finish" list through
                    // MusicListUtils, and the result arrives in the callback, where success
                    // triggers a full refresh.
                    MusicListUtils.deleteMusics(getContext(), musicList, Arrays.asList(music), new MusicListUtils.DeleteListener() {
                        @Override
                        public void onDelereComplete(boolean success, List<Music> deleteMusics) {
                            if (success) {
                                update(null);
                                ToastUtil.show("已删除");
                            } else {
                                ToastUtil.show("删除失败");
                            }
                        }
                    });
                }
            }
        });
        musicDownloadingAdapter.setOnItemLikeListener(new MusicDownloadingAdapter.OnItemLikeListener() {
            @Override
            public void onItemLike(MusicDownloadingAdapter musicDownloadingAdapter,int position) {
                DownloadMusicBean bean = musicDownloadingAdapter.getItem(position);
                // Unfinished downloads cannot be favourited; the action stops with a toast and no
                // state change.
                if (bean.isDownloading()) {
                    ToastUtil.show("后再收藏");
                    return;
                }
                HandlerCollection.handleFavoriteClick(getContext(), bean.getMusic());
                // Only this row is redrawn so its favourite state reflects the toggle.
                musicDownloadingAdapter.notifyItemChanged(position);
            }
        });
        rvContent.setAdapter(musicDownloadingAdapter);
        // The first render runs once the adapter is attached; the play-control observer is
        // registered only after that.
        update(null);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    /**
     * A null listener turns off the notification in update(task).
     */
    public void setMusicListUpdateListener(MusicListUpdateListener musicListUpdateListener) {
        this.musicListUpdateListener = musicListUpdateListener;
    }

    private MusicListUpdateListener musicListUpdateListener = null;

    /**
     * Receives the finished-download list after each task-driven refresh.
     */
    public interface MusicListUpdateListener {
        void update(MusicList musicList);
    }

    /**
     * Only RealPlay, Pause and Continue refresh the list; Play and ChangeCurList are deliberately
     * empty.
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_Play(Music curMusic) {

        }

        @Override
        public void IPlayControlObserver_ChangeCurList() {
        }

        @Override
        public void IPlayControlObserver_RealPlay(Music curMusic) {
            update();
        }

        @Override
        public void IPlayControlObserver_Pause() {
            update();
        }

        @Override
        public void IPlayControlObserver_Continue() {
            update();
        }
    };
}
