/*
 * Shows online artists in one column when the device is vertical and two otherwise. Data comes
 * from BaseOnlineFragment's paged load: onSuccess keeps only the ArtistInfo items of the section
 * and passes them to OnlineArtistAdapter. A tapped artist is copied into a SkyArtistInfo and
 * opened in the content-list page. The adapter and load-more hook are set before load(0), because
 * onSuccess writes straight into that adapter.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.OnlineArtistAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 在线歌手
 */
public class OnlineArtistFragment extends BaseOnlineFragment {
    private OnlineArtistAdapter onlineArtistAdapter = null;
    private RecyclerView rvContent;

    public OnlineArtistFragment() {
        setLayoutContentId(R.layout.fragment_recycleview);
    }

    @Override
    protected void onSuccess(OnlineRootInfo rootInfo) {
        super.onSuccess(rootInfo);
        List<BaseQukuItem> list = rootInfo.getSection().getItems();
        List<ArtistInfo> artistInfos = new ArrayList<>();
        for (BaseQukuItem item : list) {
            LogMgr.e("艾迦号", "OnlineArtistFragment:" + item.getName());
            if (item instanceof ArtistInfo) {
                artistInfos.add((ArtistInfo) item);
            }
        }

        onlineArtistAdapter.updateArtistInfos(artistInfos);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Artist search results hide the top view; other online types keep it.
        if (getOnlineType() == OnlineType.SEARCH_ARTIST) {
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
        onlineArtistAdapter = new OnlineArtistAdapter(getContext());
        onlineArtistAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // The cast to ArtistInfo holds because onSuccess hands the adapter only ArtistInfo
                // items.
                ArtistInfo artistInfo = (ArtistInfo) adapter.getItem(position);
                SkyArtistInfo artistinfo = new SkyArtistInfo();
                // The id goes through Integer.valueOf, and the artist's head image becomes the
                // image URL.
                artistinfo.setId(Integer.valueOf(artistInfo.getId()));
                artistinfo.setName(artistInfo.getName());
                artistinfo.setIntro(artistInfo.getIntro());
                artistinfo.setImgUrl(artistInfo.getHead());
                KwFragmentController.getInstance().jumpToContentListInfoFragment(artistinfo);
            }
        });

        // Enables paging before the first load(0), so later pages go through onSuccess into the
        // same adapter.
        setLoadingMoreEnable(rvContent);
        rvContent.setAdapter(onlineArtistAdapter);
        load(0);
    }
}
