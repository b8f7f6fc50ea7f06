package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.FragmentPageAdapter;
import cn.zenrevik.ui.adapter.TextTitleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The download manager (Mine's "下载管理", JumpUtils.jump(10)): a songs tab (downloading and
 * downloaded songs) and, when MVs are shown, an MV tab.
 */
public class DownloadManageFragment extends BaseKuwoFragment {

    private String[] titles;
    ViewPager localPager;
    private TextTitleAdapter textTitleAdapter;

    public DownloadManageFragment() {
        setLayoutTopId(R.layout.layout_song_list_top);
        setLayoutContentId(R.layout.fragment_song_list_home_page);
    }

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KwFragmentController.getInstance().back();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvBack = (TextView) view.findViewById(R.id.tv_back);
        tvBack.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        tvBack.setOnClickListener(backListener);
        TextView tvBackName = (TextView) view.findViewById(R.id.tv_back_name);
        tvBackName.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        tvBackName.setOnClickListener(backListener);

        // Titles and pages in the same order; the MV tab only where MVs are shown.
        boolean showMv = DeviceUtils.isShowMV();
        titles = showMv ? new String[]{"歌曲", "MV"} : new String[]{"歌曲"};
        List<BaseKuwoFragment> pages = new ArrayList<>();
        MusicDownloadingFragment songs = new MusicDownloadingFragment();
        // The songs tab tells how many songs are downloaded.
        songs.setMusicListUpdateListener(new MusicDownloadingFragment.MusicListUpdateListener() {
            @Override
            public void update(MusicList musicList) {
                titles[0] = "歌曲(" + (musicList == null ? 0 : musicList.size()) + ")";
                textTitleAdapter.notifyDataSetChanged();
            }
        });
        pages.add(songs);
        if (showMv) {
            pages.add(new MvDownloadingFragment());
        }

        localPager = (ViewPager) view.findViewById(R.id.vp_home_page);
        RecyclerView rvTitleBar = (RecyclerView) view.findViewById(R.id.rv_home_page_title_bar);
        rvTitleBar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        textTitleAdapter = new TextTitleAdapter(getContext(), titles);
        textTitleAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                localPager.setCurrentItem(position, true);
            }
        });
        rvTitleBar.setAdapter(textTitleAdapter);
        localPager.setAdapter(new FragmentPageAdapter(getChildFragmentManager(), pages));
        localPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                textTitleAdapter.setCurrentIndex(position);
            }
        });
    }
}
