/*
 * Shows a dialog that lists the music lists a song can be added to, then reports the chosen list
 * to a caller. Construction inflates the layout, builds the entry list and binds it to the
 * adapter. Tapping a row toggles a single selection, which is kept in selectMusicList. The add
 * button closes the dialog and, after the login checks, passes that choice to OnAddListener. The
 * selected flags are stored on the MusicList objects themselves, so they are cleared when the
 * window detaches.
 */
package cn.zenrevik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.list.MusicListInner;
import cn.zenrevik.ui.adapter.AddToMusicListDialogAdapter1;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListSelectDialog extends Dialog {

    /**
     * Row that is currently selected, or null when none is. Only the item click handler sets it,
     * and addToList reads it.
     */
    MusicList selectMusicList;

    AddToMusicListDialogAdapter1 mAdapter;
    private RecyclerView listView;
    private TextView btnAdd;
    private final String name = "我的歌单";

    /**
     * Entries shown in the list, in display order. The click handler indexes this list by adapter
     * position, so it must hold the same items that were passed to mAdapter.update.
     */
    List mLists;
    private Music music;
    private String listName;
    private OnAddListener onAddListener;

    /**
     * Leaves music, listName and onAddListener null. Every list is then offered, none is excluded,
     * and the add button reports nothing.
     */
    public FavoriteListSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        setView();
    }

    protected FavoriteListSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setView();
    }

    public FavoriteListSelectDialog(Context context, String listName, Music music, OnAddListener onAddListener) {
        super(context);
        this.music = music;
        this.listName = listName;
        this.onAddListener = onAddListener;
        setView();
    }


    /**
     * Does nothing when no row is selected. For the placeholder entry named by name, the listener
     * is told only in the logged-in or offline-logged-in state; in any other state the login
     * dialog opens instead. Any other entry goes straight to the listener with its type and name.
     */
    final void addToList() {
        if (selectMusicList != null) {


            if (name.equals(selectMusicList.getName())) {
                int userInfo = ModMgr.getUserInfoMgr().getLoginState();
                if (userInfo == UserInfo.STATE_LOGIN || userInfo == UserInfo.STATE_LOGIN_OFFLINE) {

                    if (onAddListener != null) {
                        onAddListener.onAdd(selectMusicList.getType(), selectMusicList.getName());
                    }

                } else {
                    DialogUtils.showLoginDialog(getContext());
                }
            } else {

                if (onAddListener != null) {
                    onAddListener.onAdd(selectMusicList.getType(), selectMusicList.getName());
                }
            }
        }
    }

    private void initData() {

        mLists = new ArrayList();

        // The favourites list from the list manager always comes first. For a program it is the
        // only entry.
        MusicList ml = ModMgr.getListMgr().getList("我喜欢听");
        mLists.add(ml);


        if (music == null || !music.isProgram()) {
            int userInfo = ModMgr.getUserInfoMgr().getLoginState();
            // the "我的歌单" entry is only offered when the user is not logged in
            if (userInfo != UserInfo.STATE_LOGIN && userInfo != UserInfo.STATE_LOGIN_OFFLINE) {
                MusicList mlTemp = new MusicListInner(ListType.LIST_ORDER, name);
                mLists.add(mlTemp);
            }

            // Appends every other list except the one whose name equals listName, so the song's
            // current list is not offered again. A null listName excludes nothing.
            List<MusicList> lists = ModMgr.getListMgr().getAllLists();
            for (MusicList list : lists) {

                if (!list.getName().equals(listName)) {
                    mLists.add(list);
                }
            }

        }

    }

    private void initList() {
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new AddToMusicListDialogAdapter1(getContext());
        mAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // Single-select toggle: tapping an unselected row clears all flags and selects
                // that row, while tapping the selected row deselects it and clears
                // selectMusicList. For example, with row 1 selected, tapping row 2 leaves only row
                // 2 selected, and tapping row 2 again leaves nothing selected.
                if (!((MusicList) mLists.get(position)).isSelected()) {
                    for (MusicList ml : (List<MusicList>) mLists) {
                        ml.setSelected(false);
                    }
                    ((MusicList) mLists.get(position)).setSelected(true);
                    selectMusicList = (MusicList) mLists.get(position);
                } else {
                    ((MusicList) mLists.get(position)).setSelected(false);
                    selectMusicList = null;
                }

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
        // Layout and size come from resources. The transparent window background lets the layout
        // draw its own frame.
        View view = View.inflate(context, R.layout.layout_dialog_selectlist, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int width = context.getResources().getDimensionPixelSize(R.dimen.dialog_add_list_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.dialog_add_list_height);
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        btnAdd = (TextView) view.findViewById(R.id.btn_add);
        btnAdd.setSelected(true);
        listView = (RecyclerView) view.findViewById(R.id.recycler_view);


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog closes before either branch runs, so a tourist also loses the dialog
                // and sees only the toast.
                dismiss();

                if (DialogUtils.isTourist()) {
                    ToastUtil.showDefault("登录后才能使用");
                    return;
                } else {
                    addToList();

                }


            }
        });
        // initData must run before initList, because initList hands mLists to the adapter.
        initData();
        initList();


    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The selected flag is stored on the entries themselves, and most of them come from the
        // list manager. Resetting it here keeps a later dialog from starting with this selection.
        for (MusicList ml : (List<MusicList>) mLists) {
            ml.setSelected(false);

        }
    }
}
