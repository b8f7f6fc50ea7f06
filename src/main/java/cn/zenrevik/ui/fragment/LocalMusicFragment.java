/*
 * Screen listing the songs of one local or saved list, chosen by the type, path and names passed
 * in the fragment bundle. onCreate reads those arguments. onViewCreated builds the title bar, the
 * play-all and batch buttons and a RecyclerView whose adapter callbacks go to small
 * package-private listener classes, then calls update(). update() loads the list from the local or
 * list manager by type, feeds it to the adapter and to an optional MusicListUpdateListener, and
 * toggles the empty state. List and play-control observers are attached in onViewCreated and
 * detached in onDestroyView, and callbacks such as the delete-complete listener reload through
 * update(false).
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
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.playcontrol.ScrollToMusicHandler;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.mod.userinfo.AccessMusicPayListener;
import cn.zenrevik.mod.vipnew.MusicPayAccessorImpl;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.StateUtils;
import cn.zenrevik.ui.adapter.MusicAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicFragment extends BaseKuwoFragment implements ScrollToMusicHandler.OnScrollMusicListener,
        AccessMusicPayListener {

    /**
     * These come from the bundle; update() picks path, musicListShowName or musiclistName as the
     * lookup key according to listType.
     */
    protected String musiclistName = null;
    protected String musicListShowName = null;
    /**
     * Used only when no bundle is supplied, since onCreate otherwise overwrites it with the bundle
     * value.
     */
    protected ListType listType = ListType.LIST_LOCAL_DISK;
    /**
     * Holds the last list loaded by update(). Item clicks index into it by adapter position, so it
     * must stay in step with what the adapter shows.
     */
    protected MusicList musicList = null;
    protected MusicAdapter musicAdapter = null;
    private RecyclerView rvContent = null;
    protected StateUtils stateUtils = null;
    private TextView btnOperate = null;
    private TextView tvTilte;
    private TextView tv_back;
    private TextView tv_back_name;
    private ScrollToMusicHandler scrollToMusicHandler;
    protected String path = null;

    /**
     * Only registers the content and top-bar layouts; the views themselves are looked up in
     * onViewCreated.
     */
    public LocalMusicFragment() {
        super();
        setLayoutContentId(R.layout.fragment_local_music);
        setLayoutTopId(R.layout.fragment_top);
    }

    @Override
    public void onFail() {
    }

    @Override
    public void onScrollMusic(Music music, List musics, int position) {
        if (position >= 0 && rvContent != null) {
            rvContent.smoothScrollToPosition(position);

        } else {
            update(false);
        }
    }

    @Override
    public void onSuccess(List userVips, List vips, List services) {
        MessageManager.getInstance().asyncRun(new LocalMusicPayResultRunner(this));
    }

    /**
     * Asks the handler to locate the song among the adapter's current songs, and the outcome
     * arrives later through onScrollMusic. This method returns false in every case. Nothing
     * happens if the song, adapter or handler is null, for example after onDestroy has cleared the
     * handler.
     */
    final boolean scrollToMusic(Music music) {
        if (music != null && musicAdapter != null && scrollToMusicHandler != null) {
            scrollToMusicHandler.scrollToMusic(music, musicAdapter.getMuscis(), this);
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and nulled in onDestroy, which is why scrollToMusic checks it for null.
        scrollToMusicHandler = new ScrollToMusicHandler();
        Bundle bundle = getKuwoBundle();
        if (bundle != null) {
            path = bundle.getString("key_music_list_path");
            musicListShowName = bundle.getString("key_music_list_show_name");
            musiclistName = bundle.getString("key_music_list_name");
            listType = (ListType) bundle.getSerializable("key_music_list_type");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scrollToMusicHandler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attachMessage calls in onViewCreated, so the observers stop reaching this
        // fragment once its views are gone.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listObserver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These two list types show no top bar.
        if (listType == ListType.LIST_DOWNLOAD_FINISHED || listType == ListType.LIST_LOCAL_ALL) {
            hideTopView();
        }
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listObserver);

        // update() needs stateUtils, btnOperate and musicAdapter, so it can only run after these
        // assignments.
        stateUtils = new StateUtils(view, null);
        tvTilte = (TextView) view.findViewById(R.id.tv_title);
        tvTilte.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_color));
        tvTilte.setText(musicListShowName);

        tv_back_name = (TextView) view.findViewById(R.id.tv_back_name);
        tv_back_name.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_color));
        tv_back_name.setOnClickListener(onClckListener);

        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_color));
        tv_back.setOnClickListener(onClckListener);

        btnOperate = (TextView) view.findViewById(R.id.btn_play_all);
        btnOperate.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_color));
        // Shown by default; update() hides it again when the loaded list is null or empty.
        btnOperate.setVisibility(View.VISIBLE);
        btnOperate.setOnClickListener(new LocalMusicPlayAllClickListener(this));
        TextView btnBatch = (TextView) view.findViewById(R.id.btn_batch);
        btnBatch.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_color));
        // Batch operations get the same type, names and path that identify this list.
        btnBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpToBatchOperate(listType, musiclistName, musicListShowName, path);
            }
        });

        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        musicAdapter = new MusicAdapter(getContext());
        // Rows show like and delete controls but no download state.
        musicAdapter.setShowLike(true);
        musicAdapter.setShowDownloadState(false);
        musicAdapter.setShowDelete(true);
        musicAdapter.setOnItemClickListener(new LocalMusicItemClickListener(this));
        musicAdapter.setOnPlaySingleListener(new LocalMusicPlaySingleListener(this));
        musicAdapter.setOnItemDeleteListener(new LocalMusicDeleteListener(this));
        musicAdapter.setOnItemLikeListener(new LocalMusicLikeListener(this));
        rvContent.setAdapter(musicAdapter);
        // First load, done once the views and the adapter exist.
        update(true);
    }

    /**
     * Field initializers run when the fragment is constructed, so these listeners already exist
     * when onViewCreated registers them.
     */
    private ListObserver listObserver = new LocalMusicListObserver(this);

    private View.OnClickListener onClckListener = new LocalMusicBackClickListener(this);

    private PlayControlObserver playControlObserver = new LocalMusicPlayObserver(this);

    public void setMusicListUpdateListener(MusicListUpdateListener musicListUpdateListener) {
        this.musicListUpdateListener = musicListUpdateListener;
    }

    /**
     * Optional; when set, it receives a fresh list on each update(), and an empty one if no list
     * was found.
     */
    private MusicListUpdateListener musicListUpdateListener = null;

    /**
     * Told the songs shown after each reload.
     */
    public interface MusicListUpdateListener {
        void update(List musics);
    }

    /**
     * Picks the lookup key by type. LIST_LOCAL_PATH and LIST_LOCAL_DISK use path,
     * LIST_LOCAL_ARTIST uses the display name, LIST_LOCAL_ALL takes the whole local list, and
     * every other type looks up a saved list by musiclistName. For example, an artist fragment
     * reloads through getMusicListByType(musicListShowName, LIST_LOCAL_ARTIST).
     */
    protected void update(boolean isFirst) {
        switch (listType) {
            case LIST_LOCAL_PATH:
            case LIST_LOCAL_DISK:
                musicList = ModMgr.getLocalMgr().getMusicListByType(path, listType);
                break;
            case LIST_LOCAL_ARTIST:
                musicList = ModMgr.getLocalMgr().getMusicListByType(musicListShowName, listType);
                break;
            case LIST_LOCAL_ALL:
                musicList = ModMgr.getLocalMgr().getLocalMusicList();
                break;
            case LIST_USER_CREATE:
            case LIST_MY_FAVORITE:
                musicList = ModMgr.getListMgr().getList(musiclistName);
                // User-created and favourite lists also request pay status; the answer comes back
                // through onSuccess or onFail.
                if (musicList != null) {
                    MusicPayAccessorImpl musicPayAccessor = new MusicPayAccessorImpl(LocalMusicFragment.this);
                    musicPayAccessor.requestMusicPay(listType.getValue(), musicList.toList());
                }
                break;
            default:
                musicList = ModMgr.getListMgr().getList(musiclistName);
                break;
        }
        // A missing list is shown as empty. The adapter and the listener get new empty lists, so
        // no earlier rows remain on screen.
        if (musicList == null) {
            stateUtils.showEmpty();
            btnOperate.setVisibility(View.GONE);
            musicAdapter.update(new ArrayList<Music>(), listType);
            if (musicListUpdateListener != null) {
                musicListUpdateListener.update(new ArrayList<Music>());
            }
        } else {
            musicAdapter.update(musicList.toList(), listType);
            if (musicListUpdateListener != null) {
                musicListUpdateListener.update(musicList.toList());
            }
            // The play-all button and the empty view follow the adapter's item count, so a list
            // that is found but empty looks the same as a missing one.
            if (musicAdapter.getItemCount() == 0) {
                btnOperate.setVisibility(View.GONE);
                stateUtils.showEmpty();
            } else {
                btnOperate.setVisibility(View.VISIBLE);
                stateUtils.hideStateView();
            }
        }
    }

}
