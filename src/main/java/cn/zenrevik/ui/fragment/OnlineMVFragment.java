/*
 * Shows an online list of music videos in a grid and plays a video when one is tapped. The
 * constructor gives the base fragment its top-bar and content layouts. onViewCreated sets up the
 * title, the back buttons and the grid, creates the adapter and turns on loading more, and only
 * then requests the first page with load(0). Each successful load reaches onSuccess, which keeps
 * only the MvInfo entries of the section and hands them to the adapter. The adapter must exist
 * before any load completes, so load has to stay the last step of onViewCreated.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.PlayMVHelper;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.OnlineMVAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OnlineMVFragment extends BaseOnlineFragment {

    private TextView tvListName;
    private RecyclerView rvContent;

    private OnlineMVAdapter onlineMVAdapter = null;

    /**
     * Both back views share this handler and return through the fragment controller. The home view
     * jumps through JumpUtils with a fixed code, and any other id is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back://返回
                case R.id.tv_back_name://返回
                    KwFragmentController.getInstance().back();
                    break;
                case R.id.tv_to_home:// 去首页
                    JumpUtils.jump(8);
                    break;
                default:
                    break;
            }
        }
    };

    public OnlineMVFragment() {
        setLayoutTopId(R.layout.fragment_quku_online_topbar);
        setLayoutContentId(R.layout.fragment_quku_online_mv_list);
    }

    @Override
    protected void onSuccess(OnlineRootInfo baseInfo) {
        super.onSuccess(baseInfo);
        List<MvInfo> mvInfoList = new ArrayList<>();
        List<BaseQukuItem> list = baseInfo.getOnlineSection().getItems();
        for (BaseQukuItem mvInfo : list) {
            LogMgr.e("艾迦号", "OnlineMVFragment:" + mvInfo.getName());
            if (mvInfo instanceof MvInfo) {
                mvInfoList.add((MvInfo) mvInfo);
            }
        }
        onlineMVAdapter.updateMvs(mvInfoList);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 为搜索专场时，不需要返回
        if (getOnlineType() == OnlineType.SEARCH_MV) {
            hideTopView();
        }

        // 歌曲
        tvListName = (TextView) view.findViewById(R.id.tv_list_name);
        tvListName.setText(getOnlineName());

        // 返回
        view.findViewById(R.id.tv_back_name).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_back).setOnClickListener(onClickListener);

        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        // Portrait orientation gives one column and landscape gives two, and both scroll
        // vertically.
        if (DeviceUtils.isVertical()) {
            rvContent.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        } else {
            rvContent.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        }

        // Spacing of 20 is applied in both directions, which suits the multi-column landscape
        // grid.
        rvContent.addItemDecoration(new SpaceItemDecoration(20, 20));
        onlineMVAdapter = new OnlineMVAdapter(getContext());
        onlineMVAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter baseKuwoAdapter, int position) {
               // The tapped position indexes the adapter directly, so the adapter's order must
               // match the displayed order.
               PlayMVHelper.playMV(onlineMVAdapter.getItem(position));
            }
        });

        setLoadingMoreEnable(rvContent);
        rvContent.setAdapter(onlineMVAdapter);

        // Requests the first page; its results arrive in onSuccess, which relies on the adapter
        // created above.
        load(0);
    }
}
