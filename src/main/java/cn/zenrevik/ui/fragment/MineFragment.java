/*
 * Root "mine" screen showing entries such as login, member centre, recent and favourite lists,
 * user lists, local music, settings shortcuts, cache clearing, about and exit. update() rebuilds
 * the entry list from the list manager and the settings and hands it to the adapter.
 * MineItemClickListener dispatches taps by each entry's type. List, user-info and config observers
 * are attached in onCreate and detached in onDestroy, so they stay registered while the view is
 * destroyed and recreated.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.uilib.FullyLinearLayoutManager;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseLocalRootFragment {

    private RecyclerView rvContent;

    /**
     * Builds the entries in display order on every call, so the menu reflects the current lists
     * and settings. The integer types pair with the cases in MineItemClickListener, while the
     * music-list entries carry the list itself.
     */
    final void update() {
        List<KuwoLocalAdapter.KuwoLocalItem> list = new ArrayList<>();

        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(5,"登录"));
        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(14,"会员中心"));
        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(ModMgr.getListMgr().getList("最近播放")));
        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(ModMgr.getListMgr().getList("我喜欢听")));
        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem((List) ModMgr.getListMgr().getListsByType(ListType.LIST_USER_CREATE)));
        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(15,"本地音乐"));
        // The skin entry appears only when the screen is not vertical.
        if(!DeviceUtils.isVertical())
            list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(2,"皮肤"));
        // Each of these three entries is added only when its stored setting is below 10. With the
        // default of 0, an unset setting keeps the entry visible; a stored value of 10 or more
        // removes it.
        if(KwSettingMgr.getInstance().getInt("setting_effect", 0) < 10)
            list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(3,"音效"));
        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(12,"下载管理"));
        if(KwSettingMgr.getInstance().getInt("setting_listen", 0) < 10)
            list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(4,"试听音质"));
        if(KwSettingMgr.getInstance().getInt("setting_downloadWhenListen", 0) < 10)
            list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(11,"边听边存"));
        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(8,"清除缓存"));
        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(9,"关于我们"));
        list.add(KuwoLocalAdapter.KuwoLocalItem.getItem(10,"退出"));
        // Replaces the adapter's items as a whole, so a rebuild never appends duplicates.
        adapter.setItems(list);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These stay registered for the whole fragment lifetime; the matching detachMessage calls
        // are in onDestroy.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, userInfoMgrObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONF,configMgrObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, userInfoMgrObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONF,configMgrObserver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        // Vertical screens use a grid whose column count comes from the settings defaults;
        // otherwise the entries form one horizontal row.
        if(DeviceUtils.isVertical()) {//是否为竖屏
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), SettingsDefualtValueUtls.getVerticalNumber(), LinearLayoutManager.VERTICAL, false);
            rvContent.setLayoutManager(gridLayoutManager);
        }else {//横屏
            FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            rvContent.setLayoutManager(linearLayoutManager);
        }
        adapter = new KuwoLocalAdapter(getContext());
        rvContent.addItemDecoration(new SpaceItemDecoration(10));
        rvContent.setAdapter(adapter);
        // Items are filled before the click listener is attached, and taps are handled only once
        // MineItemClickListener is set.
        update();
        adapter.setOnItemClickListener(new MineItemClickListener(this));
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Redraws every row when the fragment resumes, without rebuilding the item list. Any
        // exception thrown here is printed and ignored.
        try {
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private ListObserver listObserver = new MineListObserver(this);

    private UserInfoMgrObserver userInfoMgrObserver = new MineUserInfoObserver(this);
    private IConfigMgrObserver configMgrObserver = new MineConfigObserver(this);

}
