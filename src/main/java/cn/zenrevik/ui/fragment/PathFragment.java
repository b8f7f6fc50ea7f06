/*
 * Shows, as one horizontal row, the local music lists that lie inside one disk folder.
 * onViewCreated reads the disk name and path from the bundle, looks up the disk's MusicList, wires
 * the back views, registers this fragment as a list observer and builds the row. update() filters
 * the local list history by folder path and replaces the adapter's items. Renames, inserts,
 * overflows and deletes of lists rerun update(), and onDestroy detaches the observer.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.uilib.FullyLinearLayoutManager;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;
import cn.zenrevik.ui.dialog.DialogUtils;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathFragment extends BaseKuwoFragment implements IListObserver {
    private RecyclerView rvContent;
    private KuwoLocalAdapter adapter = null;
    private String diskName;
    /**
     * The disk-level list found from the bundle path. It is null when there is no bundle or no
     * match, and then update() leaves the row untouched.
     */
    private MusicList diskMusiclist;
    private TextView tvListName;

    public PathFragment() {
        setLayoutTopId(2130968628);
        setLayoutContentId(2130968632);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The back arrow and the list title both return to the previous fragment.
                case R.id.btn_back:
                case R.id.tv_list_detail:
                    KwFragmentController.getInstance().back();
                    break;
                case R.id.ll_search_hint:
                    JumpUtils.jump(8);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the row from the whole local list history on every call.
     */
    private void update() {
        List<MusicList> diskMusicLists = new ArrayList<MusicList>();
        if (diskMusiclist != null) {
            String diskPath = diskMusiclist.getFolderPath();
            List<MusicList> musicLists = ModMgr.getLocalMgr().getMusicListHistory();
            for (MusicList musicList : musicLists) {
                String listPath = musicList.getFolderPath();
                // A list is kept only when both paths are non-empty and the list path starts with
                // the disk path. For example, with disk path /mnt/usb, the path /mnt/usb/music
                // leaves "/music" and is kept, while /mnt/usb2/music leaves "2/music" and is
                // skipped.
                if (!TextUtils.isEmpty(listPath) && !TextUtils.isEmpty(diskPath) &&
                        listPath.startsWith(diskPath)) {
                    String substring = listPath.substring(diskPath.length());
                    // only the disk folder itself or its sub folders belong to it
                    if (!TextUtils.isEmpty(substring) && !substring.startsWith(File.separator)) {
                        continue;
                    }
                    diskMusicLists.add(musicList);
                }
            }
            List<KuwoLocalAdapter.KuwoLocalItem> items =new ArrayList<>();
            if (diskMusicLists != null && diskMusicLists.size() > 0) {
                for (MusicList list : diskMusicLists) {
                    KuwoLocalAdapter.KuwoLocalItem kuwoLocalItem = new KuwoLocalAdapter.KuwoLocalItem();
                    // Type 1 marks a music-list item, which the click handler opens as a local
                    // list.
                    kuwoLocalItem.setType(1);
                    kuwoLocalItem.setMusicList(list);
                    items.add(kuwoLocalItem);
                }
            }
            // Called even when nothing matched, so an empty result clears the row.
            adapter.setItems(items);
        }
    }

    /**
     * A rename can change which lists show, so the row is rebuilt. The load, start and init
     * callbacks do nothing.
     */
    @Override
    public void IListObserver_changeName(String listType, String name) {
        update();
    }

    @Override
    public void IListObserver_loadComplete() {
    }

    @Override
    public void IListObserver_startLoad() {
    }

    @Override
    public void IListObserver_initComplete() {
    }

    @Override
    public void IListObserver_insertList(String listType) {
        update();
    }

    @Override
    public void IListObserver_insertOverflow(String listType) {
        update();
    }

    /**
     * Song-level updates leave the row as it is; only list-level events rebuild it.
     */
    @Override
    public void IListObserver_updateMusic(String listType, List musicList, List listMusicInfo) {
    }

    @Override
    public void IListObserver_deleteList(String listType) {
        update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getKuwoBundle();
        if (bundle != null) {
            diskName = bundle.getString("key_music_list_name");
            String diskPath = bundle.getString("key_music_list_path");
            // Looked up by path together with the LIST_LOCAL_DISK type.
            diskMusiclist = ModMgr.getLocalMgr().getMusicListByType(diskPath, ListType.LIST_LOCAL_DISK);
        }
        tvListName = (TextView) view.findViewById(R.id.tv_list_name);
        if (diskMusiclist != null) {
            tvListName.setText(diskMusiclist.getShowName());
        }
        view.findViewById(R.id.btn_back).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_list_detail).setOnClickListener(onClickListener);
        // Registered here and detached in onDestroy, so list events reach update() for as long as
        // the fragment lives.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, this);
        rvContent = (RecyclerView) view.findViewById(R.id.recycle);
        LinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvContent.setLayoutManager(linearLayoutManager);
        adapter = new KuwoLocalAdapter(getContext());
        rvContent.addItemDecoration(new SpaceItemDecoration(10));
        rvContent.setAdapter(adapter);
        // Fills the row once now; later changes come through the observer callbacks.
        update();
        adapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                KuwoLocalAdapter.KuwoLocalItem item = ((KuwoLocalAdapter) adapter).getItem(position);
                // Type 1 items open their list as a LOCAL source, type 5 shows the login dialog,
                // and any other type does nothing. update() itself creates only type 1 items.
                switch (item.getType()) {
                    case 1:
                        JumpUtils.jump(item.getMusicList(), SourceType.LOCAL);
                        break;
                    case 5:
                        DialogUtils.showLoginDialog(getContext());
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
