/*
 * Shows the user's playlists as tiles followed by a final sync tile. The layout is a grid when the
 * device is vertical and a horizontal row otherwise. update() rebuilds the whole tile list from
 * ListMgr.getAllLists() each time and skips the favourites list. List events and user-info events,
 * observed from onCreate to onDestroy, call update on list load, insert and delete, on a non-null
 * cached user and on a successful login. Tapping a playlist tile opens it through JumpUtils,
 * tapping the last tile starts a cloud sync, and both back views pop the fragment controller.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.uilib.FullyLinearLayoutManager;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.list.CloudMgrImpl;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.MyMusicAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我的音乐
 */

public class MyMusicFragment extends BaseKuwoFragment {
    private MyMusicAdapter mAdapter = null;
    private RecyclerView rvContent;
    private TextView tvTilte;
    private TextView tv_back_name;
    private TextView tv_back;
    /**
     * Sets a content layout and a separate top-title layout; the title views found in
     * onViewCreated come from that top layout.
     */
    public MyMusicFragment() {
        setLayoutContentId(R.layout.fragment_recycleview);
        setLayoutTopId(R.layout.fragment_toptitle);

    }

    /**
     * Builds a fresh item list on each call, so tile order follows getAllLists and no earlier
     * tiles are kept.
     */
    final void update() {
        List<MyMusicAdapter.MyMusicItem> musicItems = new ArrayList<>();
        List<MusicList> musicLists = ModMgr.getListMgr().getAllLists();
        for (MusicList musicList : musicLists) {
            Log.e("我的歌单", musicList.getName());
            //不显示默认收藏歌单
            if (musicList.getType() == ListType.LIST_MY_FAVORITE) continue;
            MyMusicAdapter.MyMusicItem myMusicItem = new MyMusicAdapter.MyMusicItem();
            myMusicItem.listName = musicList.getName();
            // Lists of type LIST_PC_DEFAULT get one image id and every other shown list gets
            // another; the literal ids are used as they stand.
            if (musicList.getType() == ListType.LIST_PC_DEFAULT) {
                myMusicItem.imgId = 2130837617;
            } else myMusicItem.imgId = 2130837619;
            myMusicItem.musicList = musicList;
            musicItems.add(myMusicItem);
        }
        // The sync tile is always appended last and carries no musicList; the click handler finds
        // it by its last position.
        MyMusicAdapter.MyMusicItem myMusicItem = new MyMusicAdapter.MyMusicItem();
        myMusicItem.listName = "同步";
        myMusicItem.imgId = 2130837618;
        musicItems.add(myMusicItem);
        mAdapter.setMusicItems(musicItems);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, userInfoMgrObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, userInfoMgrObserver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTilte = (TextView) view.findViewById(R.id.tv_tilte);
        tvTilte.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_text_color1));
        tvTilte.setText("我的歌单");
        tv_back_name = (TextView) view.findViewById(R.id.tv_back_name);
        tv_back_name.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_text_color1));
        tv_back_name.setOnClickListener(onClckListener);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_text_color1));
        tv_back.setOnClickListener(onClckListener);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        // In the vertical case, the column count comes from settings. Otherwise the tiles run in
        // one horizontal row through FullyLinearLayoutManager.
        if (DeviceUtils.isVertical()) {
            GridLayoutManager gridList = new GridLayoutManager(getContext(), SettingsDefualtValueUtls.getVerticalNumber(), GridLayoutManager.VERTICAL, false);
            rvContent.setLayoutManager(gridList);
        } else {
            FullyLinearLayoutManager gridList = new FullyLinearLayoutManager(getContext(), GridLayoutManager.HORIZONTAL, false);
            rvContent.setLayoutManager(gridList);
        }

        mAdapter = new MyMusicAdapter(getContext());
        mAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                MyMusicAdapter.MyMusicItem myMusicItem = (MyMusicAdapter.MyMusicItem) adapter.getItem(position);
                // Every position before the last opens a playlist, and the last position starts
                // the sync. For example, with 4 playlists there are 5 items, and position 4 syncs.
                if (position < adapter.getItemCount() - 1) {
                    JumpUtils.jump(myMusicItem.musicList, SourceType.MINE);
                } else if (position == adapter.getItemCount() - 1) {
                    CloudMgrImpl.getInstance().startSync();
                    ToastUtil.showDefault("同步中...");
                }
            }
        });
        rvContent.setAdapter(mAdapter);
        update();
    }

    /**
     * Both back views share this listener and both pop the current fragment.
     */
    private View.OnClickListener onClckListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                case R.id.tv_back_name:
                    KwFragmentController.getInstance().back();
                    break;
            }
        }
    };
    /**
     * Only load completion, list insertion and list deletion rebuild the tiles; other list events
     * keep the ListObserver defaults.
     */
    private IListObserver listObserver = new ListObserver() {
        @Override
        public void IListObserver_loadComplete() {
            update();
        }

        @Override
        public void IListObserver_insertList(String list) {
            update();
        }

        @Override
        public void IListObserver_deleteList(String list) {
            update();
        }
    };
    private IUserInfoMgrObserver userInfoMgrObserver = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_CacheCompletly(UserInfo userInfo) {
            // A null user info leaves the tiles unchanged.
            if (userInfo != null) {
                update();
            }
        }

        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean success, String msg, String errorNo) {
            // The list is refreshed only when the login succeeded.
            if (success) {
                update();
            }
        }
    };


}
