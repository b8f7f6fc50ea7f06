/*
 * Shows a grid of song lists from an online query. onViewCreated builds the grid and adapter,
 * enables loading more and starts load(0). onSuccess keeps only the SongListInfo items of the
 * returned section and hands them to the adapter. A tap opens the tapped list through JumpUtils
 * with the fragment's source type.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.OnlineSonglistAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OnlineSonglistFragment extends BaseOnlineFragment {
    private OnlineSonglistAdapter onlineSonglistAdapter = null;
    private RecyclerView rvContent;

    public OnlineSonglistFragment() {
        setLayoutContentId(2130968632);
    }

    @Override
    protected void onSuccess(OnlineRootInfo baseOnlineSection) {
        super.onSuccess(baseOnlineSection);
        // Each item is logged with its class and name before filtering. Items of any other type
        // are dropped, so the adapter receives only SongListInfo entries.
        List<BaseQukuItem> list = baseOnlineSection.getSection().getItems();
        List<SongListInfo> songListInfos =new ArrayList<>();
        for (BaseQukuItem info : list) {
            LogMgr.e("DebugTag", "OnlineSonglistFragment:" + info.getClass().getSimpleName() + ":" + info.getName());
            if (info instanceof SongListInfo) {
                songListInfos.add((SongListInfo) info);
            }
        }
        // Relies on onlineSonglistAdapter having already been created in onViewCreated.
        onlineSonglistAdapter.updateArtistInfos(songListInfos);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The top bar is hidden only when the online type is SEARCH_PLAYLIST.
        if (getOnlineType() == OnlineType.SEARCH_PLAYLIST) {
            hideTopView();
        }
        rvContent = (RecyclerView) view.findViewById(R.id.recycle);
        // One column on vertical devices and two elsewhere; both layouts scroll vertically.
        if (DeviceUtils.isVertical()) {
            rvContent.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        } else {
            rvContent.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        }
        rvContent.addItemDecoration(new SpaceItemDecoration(10, 10));
        onlineSonglistAdapter = new OnlineSonglistAdapter(getContext());
        onlineSonglistAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                JumpUtils.jump(((OnlineSonglistAdapter) adapter).getItem(position), getSourceType(), position);
            }
        });
        // Loading more is enabled for every instance, before the adapter is attached and the first
        // load starts.
        setLoadingMoreEnable(rvContent);
        rvContent.setAdapter(onlineSonglistAdapter);
        load(0);
    }
}
