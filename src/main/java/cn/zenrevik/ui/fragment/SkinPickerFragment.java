/*
 * Lists the available skin packs in a RecyclerView: a two-column grid in portrait, a horizontal
 * row in landscape. The adapter is refilled from SkinMgr each time the fragment resumes. Item
 * clicks go to SkinPickerItemClickListener and header clicks to SkinPickerClickListener. From
 * onViewCreated until onDestroy, SkinPickerSkinObserver is attached to skin manager messages, so
 * the header text colours follow skin changes.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ISkinManagerObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.adapter.SkinPickerAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

public class SkinPickerFragment extends BaseKuwoFragment {
    private RecyclerView rvContent;
    private SkinPickerAdapter adapter = null;
    private ISkinManagerObserver skinManagerObserver = new SkinPickerSkinObserver(this);
    private View.OnClickListener onClickListener = new SkinPickerClickListener(this);

    /**
     * Package-private so SkinPickerSkinObserver can recolour them; they are assigned in
     * onViewCreated.
     */
    TextView tvListName, tv_back_name, tv_back;

    public SkinPickerFragment() {
        setLayoutTopId(R.layout.layout_skin_picker_top_simple);
        setLayoutContentId(R.layout.fragment_skin_picker);

    }


    /**
     * Only a false argument reloads the list from SkinMgr; true leaves the adapter as it is.
     */
    private void update(boolean isReset) {
        if (!isReset) {
            adapter.update(SkinMgr.getInstance().getSkinPacks());
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_SKINMANAGER, skinManagerObserver);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // update dereferences adapter, so onViewCreated must have run before the fragment resumes.
        update(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The header labels are looked up, coloured with skin_txt_light_color and wired to the
        // click listener before super.onViewCreated is called.
        tvListName = (TextView) view.findViewById(R.id.tv_list_name);
        tvListName.setText("皮肤");
        tvListName.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        tv_back_name = ((TextView) view.findViewById(R.id.tv_back_name));
        tv_back_name.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        tv_back_name.setOnClickListener(onClickListener);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        tv_back.setOnClickListener(onClickListener);
        super.onViewCreated(view, savedInstanceState);

        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        if (DeviceUtils.isVertical()) {
            rvContent.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        } else {
            rvContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        // The adapter starts empty; it is filled on the next onFragmentResume.
        adapter = new SkinPickerAdapter(getContext());
        rvContent.addItemDecoration(new SpaceItemDecoration(10));
        rvContent.setAdapter(adapter);
        adapter.setOnItemClickListener(new SkinPickerItemClickListener(this));

        // The observer is attached last, after the three header fields it recolours have been
        // assigned.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_SKINMANAGER, skinManagerObserver);
    }
}
