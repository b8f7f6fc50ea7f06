/*
 * Root fragment for local pages that wraps a download list with a navigation menu: a bottom menu
 * with a fixed height in vertical orientation, a top menu otherwise. onViewCreated binds the menu
 * text views, colours them from the current skin and routes their clicks through one listener to
 * JumpUtils. It then registers a skin observer that reapplies the same colours when the skin
 * changes, and onDestroy removes it. The highlighted tab is chosen by type, and only MineFragment
 * sets tvCurrentItem here.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.MultiOperationUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ISkinManagerObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;

/**
 * <br> 描述: 本地默认的Root Fragment <br> 类名: BaseLocalRootFragment <br>
 */

public class BaseLocalRootFragment extends BaseKuwoFragment implements RootFragmentInterface {

    TextView tv_icon_search;
    TextView tv_search;
    TextView tv_home;
    TextView tv_mine;
    TextView tv_musicLib;
    TextView tv_radio;
    TextView tv_audio_content;
    TextView tv_pay;
    TextView tv_skin;
    ImageView logo_vertical;
    TextView tvCurrentItem;
    public KuwoLocalAdapter adapter = null;

    /**
     * Orientation is read once here; the same check in onViewCreated and in the observer decides
     * whether tv_search or logo_vertical exists.
     */
    public BaseLocalRootFragment() {
        setLayoutContentId(R.layout.home_downloading);
        if (DeviceUtils.isVertical()) {
            setLayoutTopId(R.layout.home_bottom_menu, R.dimen.home_bottom_menu_height);
        } else {
            setLayoutTopId(R.layout.home_top_menu_l);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer attached at the end of onViewCreated, so later skin changes no
        // longer reach this fragment's views.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_SKINMANAGER, skinManagerObserver);
    }

    private ISkinManagerObserver skinManagerObserver = new ISkinManagerObserver() {

        @Override
        public void ISkinManagerOb_DeleteSkin() {

        }

        @Override
        public void ISkinManagerOb_ChangeSkin() {
            if (!DeviceUtils.isVertical()) {
                tv_search.setTextColor(SkinMgr.getInstance().getColor2(R.color.home_top_title));
            }else{
                logo_vertical.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.logo));
            }
            tv_icon_search.setTextColor(SkinMgr.getInstance().getColor2(R.color.search));
            tv_skin.setTextColor(SkinMgr.getInstance().getColor2(R.color.search));
            tv_home.setTextColor(SkinMgr.getInstance().getColor2(R.color.search));

            int normal = SkinMgr.getInstance().getColor2(R.color.color_gray);
            tv_musicLib.setTextColor(normal);
            tv_radio.setTextColor(normal);
            tv_audio_content.setTextColor(normal);
            tv_pay.setTextColor(normal);
            tv_mine.setTextColor(normal);
            // The adapter is public and may be set by subclasses; redrawing its rows lets them
            // pick up the new skin.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Runs after the gray reset so the current tab ends in the highlight colour.
            tvCurrentItem.setTextColor(SkinMgr.getInstance().getColor2(R.color.tab_current_item));
        }

        @Override
        public void ISkinManagerOb_AddSkin() {

        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For MineFragment the current item is the same view as tv_mine, marked selected and
        // enlarged using a dimension in pixels.
        if (this instanceof MineFragment) {
            tvCurrentItem = (TextView) view.findViewById(R.id.tv_mine);
        }
        if (tvCurrentItem != null) {
            tvCurrentItem.setSelected(true);
            tvCurrentItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bottom_current_text));
        }

        int normal = SkinMgr.getInstance().getColor2(R.color.color_gray);
        tv_musicLib = (TextView) view.findViewById(R.id.home_bottom_top);
        tv_musicLib.setOnClickListener(_OnClickListener);
        tv_radio = (TextView) view.findViewById(R.id.home_bottom_down);
        tv_radio.setOnClickListener(_OnClickListener);
        tv_audio_content = (TextView) view.findViewById(R.id.home_bottom_center);
        tv_audio_content.setOnClickListener(_OnClickListener);
        tv_pay = (TextView) view.findViewById(R.id.home_bottom_right);
        tv_pay.setOnClickListener(_OnClickListener);
        tv_mine = (TextView) view.findViewById(R.id.tv_mine);
        tv_mine.setOnClickListener(_OnClickListener);

        // Every tab starts gray, including the current one, which is recoloured further down.
        tv_musicLib.setTextColor(normal);
        tv_radio.setTextColor(normal);
        tv_audio_content.setTextColor(normal);
        tv_pay.setTextColor(normal);
        tv_mine.setTextColor(normal);

        tv_skin = (TextView) view.findViewById(R.id.setting_music_skin);
        tv_skin.setTextColor(SkinMgr.getInstance().getColor2(R.color.search));

        if (!DeviceUtils.isVertical()) {
            tv_search = (TextView) view.findViewById(R.id.search);
            tv_search.setTextColor(SkinMgr.getInstance().getColor2(R.color.home_top_title));
        }else {
            logo_vertical = (ImageView) view.findViewById(R.id.logo_vertical);
            logo_vertical.setImageDrawable(SkinMgr.getInstance().getDrawable2(R.drawable.logo));
        }

        tv_icon_search = (TextView) view.findViewById(R.id.icon_search);
        tv_icon_search.setTextColor(SkinMgr.getInstance().getColor2(R.color.search));
        tv_skin.setOnClickListener(_OnClickListener);
        tv_home = (TextView) view.findViewById(R.id.home);
        tv_home.setTextColor(SkinMgr.getInstance().getColor2(R.color.search));
        tv_home.setOnClickListener(_OnClickListener);

        View layout = view.findViewById(R.id.layout_search);
        layout.setOnClickListener(_OnClickListener);
        // Applied after the gray pass, so the current tab keeps the highlight colour even though
        // it was also set to gray above.
        tvCurrentItem.setTextColor(SkinMgr.getInstance().getColor2(R.color.tab_current_item));
        // Attached only after every view is bound, because the observer dereferences them all.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_SKINMANAGER, skinManagerObserver);
    }

    private View.OnClickListener _OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One gate shared by all buttons under a single key; when CanExcute returns false the
            // click is ignored.
            if (!MultiOperationUtil.CanExcute("BaseLocalRootFragment")) {
                return;
            }

            switch (view.getId()) {
                case R.id.home:
                    // Moves the task to the background instead of finishing the activity; with
                    // false this happens only when the activity is the root of its task.
                    getActivity().moveTaskToBack(false);
                    break;
                case R.id.layout_search:
                    //跳转至搜索页面
                    JumpUtils.jumpToSearch();
                    break;
                case R.id.home_bottom_top:
                    // Each menu entry passes a fixed index to JumpUtils.jump, and the page each
                    // index selects is decided there.
                    JumpUtils.jump(1);
                    break;
                case R.id.home_bottom_down:
                    JumpUtils.jump(2);
                    break;
                case R.id.home_bottom_center:
                    JumpUtils.jump(3);
                    break;
                case R.id.home_bottom_right:
                    JumpUtils.jump(0);
                    break;
                case R.id.tv_mine:
                    JumpUtils.jump(5);
                    break;
                case R.id.setting_music_skin:
                    JumpUtils.jump(12);
                    break;

            }
        }
    };

}
