/*
 * Shows online albums in one column when the device is vertical and two otherwise. Data comes from
 * BaseOnlineFragment's paged load: onSuccess keeps only the AlbumInfo items of the returned
 * section and passes them to OnlineAlbumAdapter. A tapped album is copied into a SkyAlbumListInfo
 * and opened in the content-list page with SourceType.ONLINE_ALBUM. The first page is requested
 * with load(0) only after the adapter is attached, because onSuccess writes straight into that
 * adapter.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.OnlineAlbumAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 在线专辑歌单
 */

public class OnlineAlbumFragment extends BaseOnlineFragment {

    private RecyclerView rvContent;
    private OnlineAlbumAdapter albumAdapter = null;

    public OnlineAlbumFragment() {
        setLayoutContentId(R.layout.fragment_recycleview);
    }

    @Override
    protected void onSuccess(OnlineRootInfo rootInfo) {
        super.onSuccess(rootInfo);
        List<BaseQukuItem> list = rootInfo.getSection().getItems();
        List<AlbumInfo> albumInfos = new ArrayList<>();
        for (BaseQukuItem item : list) {
            LogMgr.e("艾迦号", "OnlineAlbumFragment:" + item.getName());
            if (item instanceof AlbumInfo) {
                albumInfos.add((AlbumInfo) item);
            }
        }

        albumAdapter.updateAlbumInfos(albumInfos);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Album search results hide the top view; other online types keep it.
        if (getOnlineType() == OnlineType.SEARCH_ALBUM) {
            hideTopView();
        }
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        // Vertical devices get one column and other orientations get two, with 10, 10 spacing
        // between cells.
        if (DeviceUtils.isVertical()) {
            rvContent.setLayoutManager(new GridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, false));
        } else {
            rvContent.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false));
        }
        rvContent.addItemDecoration(new SpaceItemDecoration(10, 10));
        albumAdapter = new OnlineAlbumAdapter(getContext());
        albumAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // The tapped item is cast straight to AlbumInfo, since onSuccess fills the adapter
                // only with AlbumInfo objects.
                AlbumInfo albumInfo = (AlbumInfo) adapter.getItem(position);
                SkyAlbumListInfo albumListInfo = new SkyAlbumListInfo();
                // The album id is converted with Integer.valueOf, and the other fields are copied
                // one to one.
                albumListInfo.setId(Integer.valueOf(albumInfo.getId()));
                albumListInfo.setName(albumInfo.getName());
                albumListInfo.setIntro(albumInfo.getIntro());
                albumListInfo.setImgUrl(albumInfo.getAlbumImg());
                albumListInfo.setContentType(SkyAlbumListInfo.ALBUM);
                albumListInfo.setDataType(3);
                KwFragmentController.getInstance().jumpToContentListInfoFragment(albumListInfo, SourceType.ONLINE_ALBUM);
            }
        });

        // Paging is enabled and the adapter attached before load(0), so the first onSuccess finds
        // albumAdapter ready.
        setLoadingMoreEnable(rvContent);
        rvContent.setAdapter(albumAdapter);
        load(0);
    }
}
