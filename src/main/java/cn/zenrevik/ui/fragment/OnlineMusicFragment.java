/*
 * Shows an online song list where each song can be played, added to a favourite list, played on
 * its own or downloaded, and the first songs can be auto-played and reported to a connected
 * client. onViewCreated reads the auto-play flag and count from the Kuwo bundle, builds the list
 * and its listeners, then calls load(0). onSuccess fills the adapter from the first page and
 * appends any later pages. Between onCreate and onDestroy a play-control observer is attached.
 * Both that observer and the favourite listener ask ScrollToMusicHandler to bring a song into
 * view, and the handler answers through onScrollMusic. The first completely visible position is
 * saved and restored through the Kuwo state bundle and applied again after the first page loads.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.MusicListUtils;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccap.KwCarPlay;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.playcontrol.ScrollToMusicHandler;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.MusicAdapter;
import cn.zenrevik.ui.dialog.DialogUtils;
import cn.zenrevik.ui.dialog.OnAddListener;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollMusicListener so that ScrollToMusicHandler can hand its target position back
 * to onScrollMusic.
 */
public class OnlineMusicFragment extends BaseOnlineFragment implements ScrollToMusicHandler.OnScrollMusicListener {

    protected RecyclerView rvContent;

    private MusicAdapter musicAdapter = null;

    private TextView tvListName;
    private TextView tv_back_name;
    private TextView tv_back;

    /**
     * Both values come from the Kuwo bundle in onViewCreated. A playCount of 0 means auto-play
     * takes every loaded song, and only a positive count lets onFail broadcast failures.
     */
    private boolean isAutoPlay = false;
    private int playCount = 0;

    private ScrollToMusicHandler scrollToMusicHandler;

    /**
     * Set by onKuwoSateRestore and applied once, after the first page fills the adapter. The
     * default of 0 leaves the list at the top.
     */
    private int pos = 0;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back://返回
                case R.id.tv_back_name://返回
                    KwFragmentController.getInstance().back();
                    break;
                default:
                    break;
            }
        }
    };

    public OnlineMusicFragment() {
        setLayoutTopId(R.layout.fragment_quku_online_topbar);
        setLayoutContentId(R.layout.fragment_quku_online_music_list);
    }

    /**
     * Finds the song with indexOf, so a match depends on Music's equals. A match scrolls
     * instantly; a miss returns -1, so no scroll happens and the rows are just redrawn. A null
     * song or a missing adapter does nothing.
     */
    final void scrollToMusic(Music targetMusic) {
        if (targetMusic != null && musicAdapter != null) {
            int pos = musicAdapter.getMuscis().indexOf(targetMusic);
            if (pos >= 0 && rvContent != null) {
                rvContent.getLayoutManager().scrollToPosition(pos);
            } else {
                update();
            }
        }
    }

    final void update() {
        if (musicAdapter != null) {
            musicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before the observer is attached, because the observer's callback
        // uses it. onDestroy detaches the observer before clearing the handler.
        scrollToMusicHandler = new ScrollToMusicHandler();
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        scrollToMusicHandler = null;
    }

    @Override
    protected void onFail(int error) {
        super.onFail(error);
        // Failures reach the client only when a positive play count was requested. Error 1 is sent
        // as code 0 and error 3 as code -2; any other error sends nothing.
        if (playCount > 0) {
            switch (error) {
                case 1:
                    KwCarPlay.sendMusicsToClientBroadcast(getActivity(), 0, null);
                    break;
                case 3:
                    KwCarPlay.sendMusicsToClientBroadcast(getActivity(), -2, null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onKuwoSateRestore(Bundle bundle) {
        super.onKuwoSateRestore(bundle);
        if (bundle != null) {
            // The value is used in onSuccess once the first page arrives. getInt returns 0 when
            // the key is absent.
            pos = bundle.getInt("firstCompleteVisiableItemPos");
            LogMgr.e("OnlineMusicFragment", "pos: " + pos);
        }
    }

    @Override
    public Bundle onKuwoStateSaved() {
        // The cast relies on onViewCreated having installed a LinearLayoutManager, so this assumes
        // the view was built. With no layout manager, the returned bundle is empty.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvContent.getLayoutManager();
        Bundle bundle = new Bundle();
        if (layoutManager != null) {
            bundle.putInt("firstCompleteVisiableItemPos", layoutManager.findFirstCompletelyVisibleItemPosition());
        }
        return bundle;
    }

    @Override
    public void onScrollMusic(Music music, List musics, int targetPos) {
        // Called back by ScrollToMusicHandler. A non-negative target animates the scroll; a
        // negative one only redraws the rows.
        if (targetPos >= 0 && rvContent != null) {
            rvContent.smoothScrollToPosition(targetPos);
        } else {
            update();
        }
    }

    @Override
    protected void onSuccess(OnlineRootInfo data) {
        super.onSuccess(data);

        // Each MusicInfo gives its Music, stamped with this list's source type, name, id and
        // position, and other items are skipped. A null item list yields an empty page.
        List<BaseQukuItem> list = data.getOnlineSection().getItems();
        List<Music> musicList = new ArrayList<>();
        JSONArray mPlayedSongList = new JSONArray();
        if (list != null) {
            for (BaseQukuItem item : list) {
                if (item instanceof MusicInfo) {
                    Music musicTmp = ((MusicInfo) item).getMusic();
                    musicTmp.sourceType = getSourceType().getRequestName();
                    musicTmp.listName = getOnlineName();
                    musicTmp.listId = getOnlineId();
                    musicTmp.listPosition = getPosition();
                    musicList.add(musicTmp);
                }
            }
        }

        // An empty adapter marks the first page. That page replaces the contents, may start
        // auto-play and restores the saved scroll position, while every later page is appended.
        if (musicAdapter.getItemCount() <= 0) {
            musicAdapter.update(musicList, null);

            if (isAutoPlay) {
                int size = musicList.size();
                // With 30 songs loaded, playCount 0 plays all 30, playCount 10 plays the first 10,
                // and playCount 50 plays all 30 because the page is shorter. The result is a
                // subList view of musicList.
                List<Music> played = musicList.subList(0, playCount == 0 || size < playCount ? size : playCount);
                // The client is sent the songs played, in the form KwCarPlay.parseMusics reads.
                for (Music music : played) {
                    try {
                        mPlayedSongList.put(new JSONObject().put("name", music.name).put("artist", music.artist)
                                .put("album", music.album).put("rid", music.rid));
                    } catch (JSONException e) {
                        // A song that cannot be written to JSON is logged and left out of the
                        // broadcast, but it is still played.
                        LogMgr.e("OnlineMusicFragment", "played song: " + e.getMessage());
                    }
                }
                // Playback starts at the first song of the played range, and afterwards the client
                // receives code 1 with the array built above.
                PlayMusicHelper.play(played, 0);
                KwCarPlay.sendMusicsToClientBroadcast(getActivity(), 1, mPlayedSongList);
            }

            rvContent.scrollToPosition(pos);
        } else {
            musicAdapter.add(musicList);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager;
        // 为搜索专场时，不需要返回
        if (getOnlineType() == OnlineType.SEARCH_ALL) {
            hideTopView();
        }

        // Without a bundle, auto-play stays off and the count stays 0.
        Bundle bundle = getKuwoBundle();
        if (bundle != null) {
            isAutoPlay = bundle.getBoolean("key_auto_play");
            playCount = bundle.getInt("key_play_count");
        }

        // 歌曲
        tvListName = (TextView) view.findViewById(R.id.tv_list_name);
        tvListName.setText(getOnlineName());
        // The title and both back labels take the same skin colour, resolved when the view is
        // created.
        tvListName.setTextColor(SkinMgr.getInstance().getColor2(R.array.toplist_name_color));

        //返回
        tv_back_name = (TextView) view.findViewById(R.id.tv_back_name);
        tv_back_name.setTextColor(SkinMgr.getInstance().getColor2(R.array.toplist_name_color));
        tv_back_name.setOnClickListener(onClickListener);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.array.toplist_name_color));
        tv_back.setOnClickListener(onClickListener);

        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvContent.setLayoutManager(layoutManager);

        rvContent.addItemDecoration(new SpaceItemDecoration(0, 5));
        musicAdapter = new MusicAdapter(getContext());
        musicAdapter.setShowLike(true);
        musicAdapter.setShowDownloadState(true);
        musicAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter baseKuwoAdapter, int position) {

                // In the all-search view, a non-empty "list.temporary" list makes a tap play only
                // that song. Otherwise the whole shown list is played from the tapped position
                // under this list's id.
                if (getOnlineType() == OnlineType.SEARCH_ALL) {
                    MusicList dlist = ModMgr.getListMgr().getList("list.temporary");
                    if (dlist != null && dlist.size() != 0) {
                        PlayMusicHelper.play(((MusicAdapter) baseKuwoAdapter).getItem(position));
                    } else {
                        PlayMusicHelper.playOnlineMusic(((MusicAdapter) baseKuwoAdapter).getMuscis(), getOnlineId(), position);
                    }
                } else {
                    List<Music> musicList = ((MusicAdapter) baseKuwoAdapter).getMuscis();
                    Music curMusic = musicList.get(position);
                    // Outside the search view, a disabled song shows a toast and returns early, so
                    // the redraw below is skipped.
                    if (curMusic.isDisabled()) {
                        ToastUtil.showDefault(getString(R.string.cannot_add_listen_for_destroyed_item));
                        return;
                    }
                    PlayMusicHelper.playOnlineMusic(musicList, getOnlineId(), position);
                }

                // Redraws every row once playback has been started.
                baseKuwoAdapter.notifyDataSetChanged();
            }
        });

        musicAdapter.setOnItemLikeListener(new MusicAdapter.OnItemLikeListener() {
            @Override
            public void onItemLike(MusicAdapter musicAdapter, int position) {
                final Music music = musicAdapter.getItem(position);
                if (music.isDisabled()) {
                    ToastUtil.showDefault(getString(R.string.cannot_collect_for_destroyed_item));
                } else {
                    DialogUtils.showFavoriteListSelectDialog(getActivity(), getOnlineName(), music, new OnAddListener() {
                        @Override
                        public void onAdd(ListType listType, String listName) {
                            // A negative result from insertMusic2 counts as failure, and then no
                            // scroll is requested.
                            if (ModMgr.getListMgr().insertMusic2(listName, music) >= 0) {
                                // Once the song is in the chosen list, the list scrolls back to
                                // this song after the handler is ready.
                                scrollToMusicHandler.waitScrollTo(music, OnlineMusicFragment.this);
                            }
                        }
                    });
                }
            }
        });

        musicAdapter.setOnPlaySingleListener(new MusicAdapter.OnPlaySingleListener() {
            @Override
            public void onPlaySingle(MusicAdapter musicAdapter, int position) {
                Music music = musicAdapter.getItem(position);
                if (music.isDisabled()) {
                    ToastUtil.showDefault(getString(R.string.cannot_play_for_destroyed_item));
                } else {
                    PlayMusicHelper.play(music);
                }
            }
        });
        musicAdapter.setOnDownLoadListener(new MusicAdapter.OnDownLoadListener() {
            @Override
            public void onDownload(MusicAdapter musicAdapter, int position) {
                Music music = musicAdapter.getItem(position);
                // A null item is ignored. A disabled item shows a toast instead of starting a
                // download.
                if (music != null) {
                    if (music.isDisabled()) {
                        ToastUtil.showDefault(getString(R.string.cannot_download_for_destroyed_item));
                    } else {
                        MusicListUtils.downloadMusic(getContext(), music);
                    }
                }
            }
        });

        // Loading more is turned on before the adapter is attached, and later pages reach
        // onSuccess, which appends them.
        setLoadingMoreEnable(rvContent);
        rvContent.setAdapter(musicAdapter);

        // Requests the first page; with auto-play on, its arrival also starts playback.
        load(0);
    }

    private PlayControlObserver playControlObserver = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_Play(Music music) {
            // The adapter is read from the RecyclerView, so plays reported before the view exists,
            // or while it has no adapter, are ignored. The handler receives the current song list
            // so it can find the playing song.
            MusicAdapter adapter = (rvContent == null || rvContent.getAdapter() == null) ? null : (MusicAdapter) rvContent.getAdapter();
            if (adapter != null && adapter.getMuscis() != null) {
                scrollToMusicHandler.waitScrollTo(music, adapter.getMuscis(), OnlineMusicFragment.this);
            }
        }
    };

}
