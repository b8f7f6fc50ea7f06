package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.uilib.FullyLinearLayoutManager;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.StateUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.FragmentPageAdapter;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;
import cn.zenrevik.ui.adapter.TextTitleAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The local music page (Mine's "本地音乐", JumpUtils.jump(4)): tabs for all scanned songs (a
 * LocalMusicFragment of "local.all", which then shows no top bar of its own), the artists and the
 * scanned disks. An artist opens its songs, a disk the folders under it (JumpUtils.jump).
 */
public class LocalHomeFragment extends BaseKuwoFragment {

    private final String[] titles = new String[]{"歌曲", "歌手", "文件夹"};
    ViewPager localPager;
    private TextTitleAdapter textTitleAdapter;

    public LocalHomeFragment() {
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

        // The pages follow the order of titles.
        List<BaseKuwoFragment> pages = new ArrayList<>();
        LocalMusicFragment allSongs = new LocalMusicFragment();
        Bundle allBundle = new Bundle();
        allBundle.putString(JumpUtils.KEY_MUSIC_LIST_NAME, "local.all");
        allBundle.putSerializable(JumpUtils.KEY_MUSIC_LIST_TYPE, ListType.LIST_LOCAL_ALL);
        allBundle.putSerializable(JumpUtils.KEY_SOURCE, SourceType.LOCAL);
        allSongs.setKuwoBundle(allBundle);
        // The songs tab tells how many songs were found.
        allSongs.setMusicListUpdateListener(new LocalMusicFragment.MusicListUpdateListener() {
            @Override
            public void update(List musics) {
                titles[0] = "歌曲(" + musics.size() + ")";
                textTitleAdapter.notifyDataSetChanged();
            }
        });
        pages.add(allSongs);
        pages.add(GroupFragment.create(ListType.LIST_LOCAL_ARTIST));
        pages.add(GroupFragment.create(ListType.LIST_LOCAL_DISK));
        localPager.setAdapter(new FragmentPageAdapter(getChildFragmentManager(), pages));
        localPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                textTitleAdapter.setCurrentIndex(position);
            }
        });
    }

    /**
     * One tab of grouped local lists: the artists (LIST_LOCAL_ARTIST) or the scanned disks
     * (LIST_LOCAL_DISK) as tiles. It reloads when the local songs change.
     */
    public static class GroupFragment extends BaseKuwoFragment {

        private ListType groupType;
        private KuwoLocalAdapter adapter;
        private StateUtils stateUtils;

        public GroupFragment() {
            setLayoutContentId(R.layout.fragment_recycleview);
        }

        static GroupFragment create(ListType groupType) {
            GroupFragment fragment = new GroupFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(JumpUtils.KEY_MUSIC_LIST_TYPE, groupType);
            fragment.setKuwoBundle(bundle);
            return fragment;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            groupType = (ListType) getKuwoBundle().getSerializable(JumpUtils.KEY_MUSIC_LIST_TYPE);
            stateUtils = new StateUtils(view, null);
            RecyclerView rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
            // Tiles as on the Mine page: a grid when the screen is vertical, else one row.
            if (DeviceUtils.isVertical()) {
                rvContent.setLayoutManager(new GridLayoutManager(getContext(), SettingsDefualtValueUtls.getVerticalNumber(),
                        GridLayoutManager.VERTICAL, false));
            } else {
                rvContent.setLayoutManager(new FullyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            }
            rvContent.addItemDecoration(new SpaceItemDecoration(10));
            adapter = new KuwoLocalAdapter(getContext());
            adapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseKuwoAdapter baseKuwoAdapter, int position) {
                    JumpUtils.jump(adapter.getItem(position).getMusicList(), SourceType.LOCAL);
                }
            });
            rvContent.setAdapter(adapter);
            MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listObserver);
            update();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listObserver);
        }

        final void update() {
            List lists = groupType == ListType.LIST_LOCAL_ARTIST
                    ? ModMgr.getLocalMgr().getAllMusicLists() : ModMgr.getLocalMgr().getScannedFolders();
            List<KuwoLocalAdapter.KuwoLocalItem> items = new ArrayList<>();
            if (lists != null) {
                for (Object list : lists) {
                    items.add(KuwoLocalAdapter.KuwoLocalItem.getItem((MusicList) list));
                }
            }
            adapter.setItems(items);
            if (items.isEmpty()) {
                stateUtils.showEmpty();
            } else {
                stateUtils.hideStateView();
            }
        }

        private final ListObserver listObserver = new ListObserver() {
            @Override
            public void IListObserver_updateMusic(String list, List musics, List fails) {
                update();
            }

            @Override
            public void IListObserver_loadComplete() {
                update();
            }
        };
    }
}
