/*
 * Shows one music list as selectable rows so the user can add the chosen songs to another list or
 * delete them from this one. onViewCreated reads the list's identity from the bundle, builds the
 * views, then calls update, which resolves the MusicList through initMusicList and rebuilds the
 * rows, and finally selects every song. Row taps, the select-all toggle and the bulk actions all
 * edit the shared selectedMusics list and the per-row flags in mData, then call
 * refreshSelectPercent to sync the counter, the action buttons and the select-all icon. A list
 * observer attached in onCreate calls update on each list change, which rebuilds the rows and
 * clears the selection; an empty list sends the page back.
 */
package cn.zenrevik.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.MusicOperationLog;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.list.ListHelp;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.BatchMusicOperationAdapter;
import cn.zenrevik.ui.adapter.BatchMusicOperationAdapter.BatchOperateMusicListItem;
import cn.zenrevik.ui.dialog.OnAddListener;
import cn.zenrevik.ui.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class BatchOperationFragment extends BaseKuwoFragment implements FullScreenFragmentInterface {

    /**
     * Skinned in initView with a vertical or horizontal drawable depending on device orientation.
     */
    private View bacgGroundView;

    private RecyclerView rvContent = null;
    /**
     * 全选iv
     */
    ImageView btnSelectAll;
    /**
     * title
     */
    private TextView tvTitle;
    /**
     * 全选tv
     */
    private TextView tvSelectAll;
    /**
     * 已选项
     */
    private TextView tvSelectPercent;

    /**
     * Receives mData through update; selection flags live on the items, so every toggle must be
     * followed by notifyDataSetChanged to redraw.
     */
    BatchMusicOperationAdapter mAdapter;

    /**
     * Songs currently chosen, in the order they were picked; the only input to add and delete.
     * selectAll replaces it with musics in list order.
     */
    List<Music> selectedMusics = new ArrayList<>();
    /**
     * One item per song in musics, at the same index as the adapter position, which onItemClick
     * relies on.
     */
    List<BatchOperateMusicListItem> mData = new ArrayList<>();

    private TextView tv_back_name;

    private TextView tv_back;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_back_name:
                case R.id.tv_back:
                    KwFragmentController.getInstance().back();
                    break;
                case R.id.btn_select_all:
                case R.id.tv_selectall:
                    // A checked icon means every song is chosen, because refreshSelectPercent
                    // keeps it in step, so a click clears the selection; otherwise it selects all.
                    if (btnSelectAll.isSelected()) {
                        btnSelectAll.setSelected(false);
                        cancelSelectAll();
                    } else {
                        btnSelectAll.setSelected(true);
                        selectAll();
                    }

                default:
                    break;
            }
        }
    };

    private TextView btnAdd;

    private TextView btnDelete;

    /**
     * Handles the two bulk action buttons; refreshSelectPercent disables both while the selection
     * is empty.
     */
    private View.OnClickListener mCliclListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_add_playlist:
                    showAddDialog();
                    break;
                case R.id.tv_delete:
                    showDeleteDialog();
                    break;
            }
        }
    };

    /**
     * Requires update to have set musics first.
     */
    final void selectAll() {
        for (BatchOperateMusicListItem item : mData) {
            item.setSelected(true);
        }
        // Clearing before addAll keeps songs already picked by taps from being added twice.
        selectedMusics.clear();
        selectedMusics.addAll(musics);
        refreshSelectPercent();
        mAdapter.notifyDataSetChanged();
    }

    final void cancelSelectAll() {
        for (BatchOperateMusicListItem item : mData) {
            item.setSelected(false);
        }
        selectedMusics.clear();
        refreshSelectPercent();
        mAdapter.notifyDataSetChanged();
    }

    final void showAddDialog() {
        // Passes the current list name to the dialog; the chosen target comes back through onAdd.
        DialogUtils.showAddToMusicListDialog(getContext(), musiclistName, new OnAddListener() {
            @Override
            public void onAdd(ListType listType, String listName) {
                addToList(listType, listName);
            }
        });
    }

    /**
     * Inserts a copy of the selection into the target list by name, logs it against that list with
     * -1, shows a toast, then clears the selection, which also disables both action buttons.
     */
    final void addToList(ListType listType, String listName) {
        List<Music> opList = getOperateListMusic();
        ModMgr.getListMgr().insertMusics(listName, opList);
        ServiceLogUtils.logMusicOperationList(MusicOperationLog.OperationType.AddTo, opList,
                ModMgr.getListMgr().getList(listName), -1);
        ToastUtil.showDefault("添加成功");

        cancelSelectAll();
    }

    /**
     * Picks the confirmation text by listType. Local and finished-download lists warn that local
     * files go; recently played and favourites name their record lists; user-created and PC
     * default lists include musicListShowName; any other type gets a generic message.
     */
    final void showDeleteDialog() {
        String msg = "";
        switch (listType) {
            case LIST_LOCAL_ALL:
            case LIST_LOCAL_DISK:
            case LIST_LOCAL_PATH:
            case LIST_LOCAL_ARTIST:
            case LIST_DOWNLOAD_FINISHED:
                msg = "您将要删除所选歌曲的本地文件";
                break;
            case LIST_RECENTLY_PLAY:
                msg = "您将要删除所选歌曲的最近播放记录";
                break;
            case LIST_MY_FAVORITE:
                msg = "您将要把所选歌曲从我喜欢听中移除";
                break;
            case LIST_USER_CREATE:
            case LIST_PC_DEFAULT:
                msg = "您将要把所选歌曲从" + musicListShowName + "中移除";
                break;
            default:
                msg = "您将要删除所选歌曲";
                break;
        }

        DialogUtils.showSimpleWhiteDialog(getContext(), "提  示", msg, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the positive button deletes; the negative one just dismisses, and any other
                // value does nothing.
                switch (i) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialogInterface.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteMusic();
                        dialogInterface.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Returns a new list rather than selectedMusics itself, so later edits such as cancelSelectAll
     * clearing the selection don't change what the managers received. Empty when nothing is
     * selected.
     */
    private List<Music> getOperateListMusic() {
        List<Music> operateList = new ArrayList<>();
        if (selectedMusics != null && selectedMusics.size() != 0) {
            for (Music music : selectedMusics) {
                operateList.add(music);
            }
        }
        return operateList;
    }

    /**
     * Local list types delete through the local manager, passing the MusicList object and true,
     * and are logged as Delete. All other types are removed by name through the list manager and
     * logged as Remove_From. Both logs look the list up by musiclistName.
     */
    final void deleteMusic() {
        List<Music> opList = getOperateListMusic();
        if (ListHelp.isLocalType(listType)) {
            ModMgr.getLocalMgr().deleteMusics(musicList, opList, true);
            ServiceLogUtils.logMusicOperationList(MusicOperationLog.OperationType.Delete, opList,
                    ModMgr.getListMgr().getList(musiclistName), -1);
        } else {
            ModMgr.getListMgr().deleteMusics(musiclistName, opList);
            ServiceLogUtils.logMusicOperationList(MusicOperationLog.OperationType.Remove_From, opList,
                    ModMgr.getListMgr().getList(musiclistName),-1 );
        }
        ToastUtil.showDefault("删除成功");
    }

    /**
     * E.g. 3 of 10 chosen shows "已选3/10首歌曲", enables both buttons and unchecks select-all; 10 of
     * 10 checks it.
     */
    final void refreshSelectPercent() {
        long selectedCount = selectedMusics.size();
        long allCount = musics.size();
        String str = selectedCount + "/" + allCount;
        tvSelectPercent.setText("已选" + str + "首歌曲");
        if(selectedCount<=0)
        {
            btnAdd.setEnabled(false);
            btnDelete.setEnabled(false);
        }
        else
        {
            btnAdd.setEnabled(true);
            btnDelete.setEnabled(true);
        }
        // With an empty list 0 equals 0, so the icon is checked while both buttons stay disabled.
        if (selectedCount == allCount) {
            btnSelectAll.setSelected(true);
        } else {
            btnSelectAll.setSelected(false);
        }
    }

    private void initView(View view) {
        bacgGroundView = view.findViewById(R.id.background);
        if (DeviceUtils.isVertical()) {
            bacgGroundView.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.skin_funcbar_bg_vert));
        } else {
            bacgGroundView.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.skin_funcbar_bg));
        }

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("批量操作");
        tvTitle.setTextColor(SkinMgr.getInstance().getColor2(R.color.skinc2));
        tv_back_name = (TextView) view.findViewById(R.id.tv_back_name);
        tv_back_name.setTextColor(SkinMgr.getInstance().getColor2(R.color.skinc2));
        tv_back_name.setOnClickListener(clickListener);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.skinc2));
        tv_back.setOnClickListener(clickListener);

        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new BatchMusicOperationAdapter(getContext());
        rvContent.setAdapter(mAdapter);
        btnSelectAll = (ImageView) view.findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(clickListener);
        tvSelectAll = (TextView) view.findViewById(R.id.tv_selectall);
        tvSelectAll.setTextColor(SkinMgr.getInstance().getColor2(R.color.skinc2));
        tvSelectAll.setOnClickListener(clickListener);
        // Tapping a row flips its flag and adds or removes its song, then refreshes the counter
        // and the rows.
        mAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // position indexes mData directly because update hands this same list to the
                // adapter.
                BatchOperateMusicListItem item = mData.get(position);
                if (item.isSelected()) {
                    // remove(Object) drops the first entry equal to this song.
                    selectedMusics.remove(item.getMusic());
                    item.setSelected(false);
                } else {
                    selectedMusics.add(item.getMusic());
                    item.setSelected(true);
                }
                refreshSelectPercent();
                mAdapter.notifyDataSetChanged();
            }
        });

        tvSelectPercent = (TextView) view.findViewById(R.id.tv_per);
        tvSelectPercent.setTextColor(SkinMgr.getInstance().getColor2(R.color.skinc2));

        btnAdd = (TextView) view.findViewById(R.id.tv_add_playlist);
        btnDelete = (TextView) view.findViewById(R.id.tv_delete);
        btnAdd.setOnClickListener(mCliclListener);
        btnDelete.setOnClickListener(mCliclListener);

    }

    /**
     * path, the two names and listType come from the bundle in onViewCreated; musics and musicList
     * are set on each update.
     */
    private List<Music> musics;
    private MusicList musicList;
    private String path, musicListShowName, musiclistName;
    private ListType listType;

    /**
     * Rebuilds rows from the current list and drops any selection. If no list resolves, it is
     * treated as empty. When the list is empty, it leaves the page, since
     * nothing remains to act on.
     */
    final void update() {
        mData.clear();
        selectedMusics.clear();
        initMusicList();
        // A missing MusicList, whether listType is null or a lookup returned null, becomes an
        // empty list, so the loops and counts below still work.
        musics = musicList == null ? new ArrayList<Music>() : musicList.toList();
        for (Music music : musics) {
            BatchOperateMusicListItem item = new BatchOperateMusicListItem();
            item.setMusic(music);
            mData.add(item);
        }
        mAdapter.update(mData);
        refreshSelectPercent();
        // Goes back only if this page's tag is on top, so a list change that arrives while another
        // page is shown doesn't pop that page.
        if (musics == null || (musics != null && musics.size() <= 0)) {
            if (KwFragmentController.getInstance().getTopTag().equals("BatchOperate")) {
                KwFragmentController.getInstance().back();
            }
        }

    }

    /**
     * Leaves musicList unchanged when listType is null. Local types use the local manager, keyed
     * by path or by musicListShowName for artists. System lists are fetched by fixed names, user
     * lists by musiclistName, and any other type by musicListShowName.
     */
    private void initMusicList() {
        if (listType != null) {
            switch (listType) {
                case LIST_LOCAL_ALL:
                    musicList = ModMgr.getLocalMgr().getLocalMusicList();
                    break;
                case LIST_LOCAL_DISK:
                case LIST_LOCAL_PATH:
                    musicList = ModMgr.getLocalMgr().getMusicListByType(path, listType);
                    break;
                case LIST_LOCAL_ARTIST:
                    musicList = ModMgr.getLocalMgr().getMusicListByType(musicListShowName, listType);
                    break;
                case LIST_RECENTLY_PLAY:
                    musicList = ModMgr.getListMgr().getList("最近播放");
                    break;
                case LIST_MY_FAVORITE:
                    musicList = ModMgr.getListMgr().getList("我喜欢听");
                    break;
                case LIST_USER_CREATE:
                    musicList = ModMgr.getListMgr().getList(musiclistName);
                    break;
                case LIST_DOWNLOAD_FINISHED:
                    musicList = ModMgr.getListMgr().getList("download.finish");
                    break;
                case LIST_PC_DEFAULT:
                    musicList = ModMgr.getListMgr().getList("PC默认列表");
                    break;
                default:
                    musicList = ModMgr.getListMgr().getList(musicListShowName);
                    break;
            }
        }
    }

    /**
     * Gives the base class the layout ids for the title bar and the content area.
     */
    public BatchOperationFragment() {
        setLayoutTopId(R.layout.kwjx_ui_layout_top_title);
        setLayoutContentId(R.layout.kwjx_ui_fragment_batch_opt);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached at creation and detached in onDestroyView.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, this.listObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, this.listObserver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a bundle the list fields stay null, so no list resolves and update leaves the
        // page.
        Bundle bundle=getKuwoBundle();
        if(bundle!=null) {
            path = bundle.getString("key_music_list_path");
            musicListShowName = bundle.getString("key_music_list_show_name");
            musiclistName = bundle.getString("key_music_list_name");
            listType = (ListType) bundle.getSerializable("key_music_list_type");
        }
        this.initView(view);
        this.update();
        // Runs after update so the page opens with every song of the fresh list chosen.
        btnSelectAll.setSelected(true);
        selectAll();
    }

    /**
     * Each change callback re-reads the whole list through update, which also resets the
     * selection. A load is reflected only once it ends.
     */
    private ListObserver listObserver = new ListObserver() {
        @Override
        public void IListObserver_updateMusic(String list, List removed, List inserted) {
            // The list name and the removed and inserted songs are ignored, so a change to any
            // list rebuilds this page.
            update();
        }

        @Override
        public void IListObserver_deleteList(String listName) {
            update();
        }

        @Override
        public void IListObserver_loadComplete() {
            update();
        }
    };


}
