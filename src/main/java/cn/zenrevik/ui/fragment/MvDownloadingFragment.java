/*
 * Shows the MV download list in a two-column grid, with unfinished MV tasks and finished MVs
 * together, backed by MvDownloadingAdapter, and an empty-state view from StateUtils. The fragment
 * observes the MV download manager from onCreate to onDestroy, and each state, progress or list
 * change re-renders through update(task). Clicks retry or pause unfinished tasks, or play finished
 * MVs from the cached list. Deletes go to the MV download manager for tasks and to MusicListUtils
 * for finished items, and each successful delete refreshes the list.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.ui.StateUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.MvDownloadingAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

/**
 * Description: 正在下载的mv fragment
 */

public class MvDownloadingFragment extends BaseKuwoFragment implements IMVDownloadMgrObserver {
    /**
     * Package-private and created in onViewCreated; it also feeds the delete listener's bounds
     * check.
     */
    MvDownloadingAdapter mvDownloadingAdapter = null;
    private RecyclerView rvContent;
    private StateUtils stateUtils = null;

    public MvDownloadingFragment() {
        setLayoutContentId(R.layout.fragment_recycleview);
    }

    /**
     * A null task asks the adapter for a whole-list refresh. An empty result swaps in the
     * empty-state view.
     */
    final void update(DownloadTask task) {
        mvDownloadingAdapter.update(task);
        if (mvDownloadingAdapter.getItemCount() == 0) {
            stateUtils.showEmpty();
        } else {
            stateUtils.hideStateView();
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

    @Override
    public void IDownloadObserver_OnListChanged(int error) {
        // The error code is ignored; any list change rebuilds the whole list.
        update(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVDOWNLOAD, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVDOWNLOAD, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        ((SimpleItemAnimator) rvContent.getItemAnimator()).setSupportsChangeAnimations(false);
        stateUtils = new StateUtils(view, null);
        // Uses two columns in every orientation; the 10, 10 item decoration below spaces the
        // cells.
        rvContent.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false));
        rvContent.addItemDecoration(new SpaceItemDecoration(10, 10));
        mvDownloadingAdapter = new MvDownloadingAdapter(getContext());
        mvDownloadingAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                DownloadMusicBean mvfvBean = ((MvDownloadingAdapter) adapter).getItem(position);
                if (mvfvBean.isDownloading()) {
                    DownloadTask task = mvfvBean.getTask();
                    // Paused or Failed tasks are retried when the network is up, and a toast is
                    // shown otherwise; in any other state the task is paused.
                    if (task.state == DownloadState.Paused || task.state == DownloadState.Failed) {
                        if (!NetworkStateUtil.isAvaliable()) {
                            ToastUtil.showDefault("没有网络无法操作");
                        } else {
                            ModMgr.getMVDownloadMgr().retryTask(task);
                        }
                    } else {
                        ModMgr.getMVDownloadMgr().pauseDownload(task);
                    }
                } else {
                    // Unfinished tasks take the top rows, so the cached-list index is the position
                    // minus the task count. For example, with 2 tasks, a click on position 4 plays
                    // cached entry 2.
                    MvFragment.playMV(ModMgr.getMVDownloadMgr().getCachedList().toList(), position - ModMgr.getMVDownloadMgr().getDownloadTasks().size());
                }
            }
        });
        mvDownloadingAdapter.setOnItemDeleteClickListener(new MvDownloadingAdapter.OnItemDeleteClickListener() {
            @Override
            public void onItemDelete(int position) {
                // Rejects stale positions at or beyond the current item count.
                if (position >= mvDownloadingAdapter.getItemCount()) {
                    return;
                }
                DownloadMusicBean bean = mvDownloadingAdapter.getItem(position);
                if (bean.isDownloading()) {
                    DownloadTask task = bean.getTask();
                    // The list is refreshed only on a successful delete, and a failure toast is
                    // shown otherwise.
                    if (ModMgr.getMVDownloadMgr().deleteTask(task)) {
                        update(null);
                        ToastUtil.show("已删除");
                    } else {
                        ToastUtil.show("删除失败");
                    }
                } else {
                    Music music = bean.getMusic();
                    MusicList su = ModMgr.getMVDownloadMgr().getCachedList();
                    // Finished MVs are removed from the MV manager's cached list. The async
                    // callback refreshes the list on success and shows a toast either way.
                    MusicListUtils.deleteMusics(getContext(), su, Arrays.asList(music), new MusicListUtils.DeleteListener() {
                        @Override
                        public void onDelereComplete(boolean isSuccess, List<Music> deletedMusicList) {
                            if (isSuccess) {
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
        rvContent.setAdapter(mvDownloadingAdapter);
        update(null);
    }
}
