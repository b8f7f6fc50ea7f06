/*
 * Modal dialog that lists music lists the user can add to, with an add button. Each constructor
 * calls setView, which inflates and sizes the layout. setView then calls initData to build mLists
 * (play queue first, then the 我喜欢听 list when logged in, then every other list not named listName),
 * and initList to hand that list to the adapter. Row clicks keep at most one list selected in
 * selectMusicList, and addToList reports that selection's type and name to the OnAddListener.
 * Selection flags are stored on the MusicList objects themselves, so onDetachedFromWindow clears
 * them.
 */
package cn.zenrevik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.adapter.AddToMusicListDialogAdapter;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddListDialog extends Dialog {
    /**
     * Rows shown, in adapter order; positions from the row click callback index straight into this
     * list.
     */
    List mLists;
    private RecyclerView listView;
    AddToMusicListDialogAdapter mAdapter;
    private TextView btnAdd;
    /**
     * The one selected row, or null when none is selected; addToList reads it.
     */
    MusicList selectMusicList;
    /**
     * Name of a list to leave out of the choices; the constructors that don't take it leave it
     * null.
     */
    private String listName;
    private OnAddListener onAddListener;

    public AddListDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.setView();
    }

    public AddListDialog(Context context, String listName, OnAddListener onAddListener) {
        super(context);
        this.listName = listName;
        this.onAddListener = onAddListener;
        this.setView();
    }

    protected AddListDialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.setView();
    }

    /**
     * Does nothing when no row is selected or no listener was given.
     */
    final void addToList() {
        if(selectMusicList!=null && onAddListener!=null){
            onAddListener.onAdd(selectMusicList.getType(),selectMusicList.getName());
        }
    }

    /**
     * With listName null, both equals checks are false, so the 我喜欢听 list (when logged in) and
     * every list from getAllLists are added.
     */
    private void initData() {
        mLists = new ArrayList();
        mLists.add(ModMgr.getListMgr().getList("list.temporary")); // 播放列表
        // Both the online and offline login states count as logged in here.
        int userType = ModMgr.getUserInfoMgr().getLoginState();
        // add 我喜欢听
        if (userType == UserInfo.STATE_LOGIN || userType == UserInfo.STATE_LOGIN_OFFLINE) {
            MusicList likedList = ModMgr.getListMgr().getList("我喜欢听");
            if (!"我喜欢听".equals(listName)) {
                mLists.add(likedList);
            }
        }
        List<MusicList> lists = ModMgr.getListMgr().getAllLists();
        for (MusicList musicList : lists) {
            if (!musicList.getName().equals(this.listName)) {
                mLists.add(musicList);
            }
        }

    }

    private void initList() {
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new AddToMusicListDialogAdapter(getContext());
        mAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // Single-selection toggle: clicking an unselected row clears every flag and then
                // selects that row; clicking the selected row clears it and resets selectMusicList
                // to null.
                if (!((MusicList) mLists.get(position)).isSelected()) {
                    Iterator<MusicList> iterator = mLists.iterator();
                    while (iterator.hasNext()) {
                        MusicList musicList = iterator.next();
                        musicList.setSelected(false);
                    }
                    ((MusicList) mLists.get(position)).setSelected(true);
                    selectMusicList = ((MusicList) mLists.get(position));
                } else {
                    ((MusicList) mLists.get(position)).setSelected(false);
                    selectMusicList = null;
                }
                // Refreshes every row, because another row's flag may have just been cleared.
                mAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(mAdapter);
        if (mLists != null) {
            mAdapter.update(mLists);
        }
    }

    private void setView() {
        Context context = getContext();
        LayoutInflater factory = LayoutInflater.from(context);
        View dialogLayout = factory.inflate(R.layout.layout_add_to_list, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int width = context.getResources().getDimensionPixelSize(R.dimen.addlist_dialog_weight);
        int height = context.getResources().getDimensionPixelSize(R.dimen.addlist_dialog_height);
        this.setContentView(dialogLayout, new ViewGroup.LayoutParams(width, height));

        btnAdd = (TextView) dialogLayout.findViewById(R.id.btn_add);
        // The add button is always drawn in its selected state, whether or not a row is chosen.
        btnAdd.setSelected(true);
        listView = (RecyclerView) dialogLayout.findViewById(R.id.recycler_view);

        btnAdd.setOnClickListener(new AddButtonClickListener(this));
        // initData must run before initList, because initList passes mLists to the adapter.
        initData();
        initList();


    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flags were set on objects returned by the list manager, so they are cleared when the
        // dialog leaves the window rather than left set on those objects.
        Iterator<MusicList> iterator = mLists.iterator();
        while (iterator.hasNext()) {
            MusicList musicList = iterator.next();
            musicList.setSelected(false);
        }
    }
}
