/*
 * Runs the online root screen. It has a row of tab labels, a search hint, skin and home buttons,
 * and a grid of online items loaded through the base fragment. onViewCreated reads the "key_page"
 * argument, marks the matching tab, picks the source type, builds the grid and adapter, starts
 * load(0) and then attaches two observers. onDestroy detaches both observers. The skin observer
 * recolors the labels and refreshes the adapter, and the play-control observer redraws the grid
 * when playback changes. onSuccess fills the adapter from the first returned section, and
 * update(...) is the one path that pushes refresh requests into the adapter.
 */
package cn.zenrevik.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.MultiOperationUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ISkinManagerObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.OnlineRootAdapter;
import cn.zenrevik.ui.itemdecoration.GridSpacingItemDecoration;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.List;

public class OnlineRootFragment extends BaseOnlineFragment implements RootFragmentInterface {
    /**
     * Selected tab index, taken from the "key_page" bundle argument. It stays 0 when no bundle is
     * given, so the first tab is the default.
     */
    private int page;
    private OnlineRootAdapter onlineRootAdapter;
    /**
     * Created only in the non-vertical layout branch of onViewCreated and left null in vertical
     * mode.
     */
    private GridSpacingItemDecoration defaultSkinItmeDecoration = null;
    ImageView logo_vertical;
    TextView tv_home;
    TextView tv_search;
    TextView tv_icon_search;
    TextView tv_mine;
    TextView tv_skin;
    TextView tv_musicLib;
    TextView tv_radio;
    TextView tv_audio_content;
    TextView tv_pay;
    /**
     * The tab label marked as current. It stays null when page is outside 0..3, and every use
     * below checks for null first.
     */
    TextView tvCurrentItem;
    protected RecyclerView rvContent;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A click is acted on only when MultiOperationUtil.CanExcute returns true for the
            // "OnlineRootFragment" tag; otherwise it is dropped.
            if (MultiOperationUtil.CanExcute("OnlineRootFragment")) {
                switch (v.getId()) {
                    // These jump codes mirror the page values that onViewCreated maps to the same
                    // views: tv_dianshangongshi is 0, tv_yinyue_library is 1, tv_dianta is 2 and
                    // tv_audio_content is 3.
                    case R.id.tv_dianshangongshi:
                        JumpUtils.jump(0);
                        break;
                    case R.id.tv_yinyue_library:
                        JumpUtils.jump(1);
                        break;
                    case R.id.tv_dianta:
                        JumpUtils.jump(2);
                        break;
                    case R.id.tv_audio_content:
                        JumpUtils.jump(3);
                        break;
                    case R.id.tv_wode:
                        JumpUtils.jump(5);
                        break;
                    case R.id.tv_skin:
                        JumpUtils.jump(12);
                        break;
                    case R.id.tv_map:
                        // The tv_map view, held in tv_home, moves the whole task to the background
                        // instead of navigating.
                        getActivity().moveTaskToBack(true);
                        break;
                    case R.id.ll_search_hint:
                        JumpUtils.jumpToSearch();
                        break;
                }
            }
        }
    };

    /**
     * Reapplies skin colors to the labels when the skin changes; add and delete events do nothing.
     */
    private ISkinManagerObserver skinManagerObserver = new ISkinManagerObserver() {

        public void ISkinManagerOb_AddSkin() {
        }

        @Override
        public void ISkinManagerOb_ChangeSkin() {
            // onViewCreated looks up only one of tv_search and logo_vertical, using this same
            // orientation check, so the two branches must stay in step.
            if (!DeviceUtils.isVertical()){
                tv_search.setTextColor(SkinMgr.getInstance().getColor2(2131296272));
            }else {
                logo_vertical.setImageDrawable(SkinMgr.getInstance().getDrawable2(2130837821));
            }

            tv_icon_search.setTextColor(SkinMgr.getInstance().getColor2(2131296274));
            tv_skin.setTextColor(SkinMgr.getInstance().getColor2(2131296274));
            tv_home.setTextColor(SkinMgr.getInstance().getColor2(2131296274));
            int color = SkinMgr.getInstance().getColor2(2131296312);
            tv_musicLib.setTextColor(color);
            tv_radio.setTextColor(color);
            tv_audio_content.setTextColor(color);
            tv_pay.setTextColor(color);
            tv_mine.setTextColor(color);
            // Refreshes the adapter as a normal update, with the configuration-change flag set to
            // false.
            update(false);
            // Runs after the shared tab color is applied, so the current tab ends up with its own
            // highlight color.
            if (tvCurrentItem != null) {
                tvCurrentItem.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
            }
        }

        public void ISkinManagerOb_DeleteSkin() {
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the page branch below; without a bundle, page keeps its default of 0.
        Bundle bundle = this.getKuwoBundle();
        if (bundle != null) {
            this.page = bundle.getInt("key_page");
        }
        int color2 = SkinMgr.getInstance().getColor2(2131296312);
        tv_musicLib = (TextView) view.findViewById(R.id.tv_yinyue_library);
        tv_musicLib.setOnClickListener(onClickListener);
        tv_radio = (TextView) view.findViewById(R.id.tv_dianta);
        tv_radio.setOnClickListener(onClickListener);
        tv_audio_content = (TextView) view.findViewById(R.id.tv_audio_content);
        tv_audio_content.setOnClickListener(onClickListener);
        tv_pay = (TextView) view.findViewById(R.id.tv_dianshangongshi);
        tv_pay.setOnClickListener(onClickListener);
        tv_mine = (TextView) view.findViewById(R.id.tv_wode);
        tv_mine.setOnClickListener(onClickListener);
        // All five tab labels start with the same base color; the selected one is recolored at the
        // end of this method.
        tv_musicLib.setTextColor(color2);
        tv_radio.setTextColor(color2);
        tv_audio_content.setTextColor(color2);
        tv_pay.setTextColor(color2);
        tv_mine.setTextColor(color2);
        View viewSearch = view.findViewById(R.id.ll_search_hint);
        viewSearch.setOnClickListener(onClickListener);
        // Each page value sets its tab's text size from a dimension, remembers that tab as
        // tvCurrentItem and sets the source type used by item jumps and plays. For example, page 2
        // selects tv_dianta with SourceType.RADIO. Any other value leaves no tab selected and the
        // source type unchanged.
        if (page == 0) {
            tvCurrentItem = (TextView) view.findViewById(R.id.tv_dianshangongshi);
            tvCurrentItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131101707));
            setSourceType(SourceType.YUEKU_PAY);
        } else if (page == 1) {
            tvCurrentItem = (TextView) view.findViewById(R.id.tv_yinyue_library);
            tvCurrentItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131101707));
            setSourceType(SourceType.YUEKU);
        } else if (page == 2) {
            tvCurrentItem = (TextView) view.findViewById(R.id.tv_dianta);
            tvCurrentItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131101707));
            setSourceType(SourceType.RADIO);
        } else if (page == 3) {
            tvCurrentItem = (TextView) view.findViewById(R.id.tv_audio_content);
            tvCurrentItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131101707));
            setSourceType(SourceType.VIPJINGPIN);
        }

        if (tvCurrentItem != null) {
            tvCurrentItem.setSelected(true);
        }
        tv_skin = (TextView) view.findViewById(R.id.tv_skin);
        tv_skin.setTextColor(SkinMgr.getInstance().getColor2(2131296274));

        // Only one of these views is looked up, chosen by orientation. Any exception here is
        // ignored, so the rest of setup still runs.
        try {
            if (!DeviceUtils.isVertical()) {
                tv_search = (TextView) view.findViewById(R.id.tv_search);
                tv_search.setTextColor(SkinMgr.getInstance().getColor2(2131296272));
            } else {
                logo_vertical = (ImageView) view.findViewById(R.id.logo);
                logo_vertical.setImageDrawable(SkinMgr.getInstance().getDrawable2(2130837821));
            }
        } catch (Exception e) {
        }

        tv_icon_search = (TextView) view.findViewById(R.id.tv_icon_search);
        tv_icon_search.setTextColor(
                SkinMgr.getInstance().getColor2(2131296274));

        tv_skin.setOnClickListener(onClickListener);

        tv_home = (TextView) view.findViewById(R.id.tv_map);
        tv_home.setTextColor(
                SkinMgr.getInstance().getColor2(2131296274));

        tv_home.setOnClickListener(onClickListener);
        rvContent = (RecyclerView) view.findViewById(R.id.recycle);
        ((SimpleItemAnimator) rvContent.getItemAnimator()).setSupportsChangeAnimations(false);
        // Vertical devices scroll down with a column count taken from settings. Other devices
        // scroll sideways in two rows, spaced by a dimension resource.
        if (DeviceUtils.isVertical()) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),
                    SettingsDefualtValueUtls.getVerticalNumber(), GridLayoutManager.VERTICAL, false);
            rvContent.setLayoutManager(gridLayoutManager);
            SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(10, 20);
            rvContent.addItemDecoration(spaceItemDecoration);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
            rvContent.setLayoutManager(gridLayoutManager);
            defaultSkinItmeDecoration = new GridSpacingItemDecoration(2, (int) getResources().getDimension(2131099871), true);
            rvContent.addItemDecoration(defaultSkinItmeDecoration);
        }

        onlineRootAdapter = new OnlineRootAdapter(getContext());
        onlineRootAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // An item click navigates with the clicked item, the current source type and its
                // position.
                JumpUtils.jump(((OnlineRootAdapter) adapter).getItem(position), getSourceType(), position);
            }
        });
        onlineRootAdapter.setOnPlayClickListener(new OnlineRootAdapter.OnPlayClickListener() {
            @Override
            public void onPlayClick(OnlineRootAdapter adapter, int position, boolean isPlaying) {
                // When isPlaying is true, the button only toggles the player between pause and
                // continue, based on its live status. When false, the clicked item is started
                // through JumpUtils.play.
                if (isPlaying) {
                    if (ModMgr.getPlayControl().getStatus() == Status.PLAYING) {
                        ModMgr.getPlayControl().pause();
                    } else {
                        ModMgr.getPlayControl().continuePlay();
                    }
                } else {
                    JumpUtils.play(adapter.getItem(position), getSourceType(), position);
                }
            }
        });
        rvContent.setAdapter(onlineRootAdapter);
        // Starts the base fragment's load at 0. Only the page-0 tab also calls
        // setLoadingMoreEnable on the grid.
        load(0);
        if (page == 0) {
            setLoadingMoreEnable(rvContent);
        }
        if (tvCurrentItem != null) {
            tvCurrentItem.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
        }
        // The observers are attached last, after the adapter exists, because both of them call
        // into onlineRootAdapter.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_SKINMANAGER, skinManagerObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    /**
     * Does nothing until onViewCreated has created the adapter. The flag is true only when the
     * call comes from onConfigurationChanged.
     */
    final void update(boolean isOnConfigurationChanged) {
        if (onlineRootAdapter != null) {
            onlineRootAdapter.setUpdate(isOnConfigurationChanged);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        update(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_SKINMANAGER, skinManagerObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    /**
     * Layout ids are set in the constructor, before any view exists. Vertical devices get a
     * different top layout that takes an extra id argument.
     */
    public OnlineRootFragment() {
        setLayoutContentId(2130968632);
        if (DeviceUtils.isVertical()) {
            setLayoutTopId(2130968643, 2131100750);
        } else {
            setLayoutTopId(2130968642);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Each resume refreshes the adapter as a normal update.
        update(false);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Every multi-window change switches the top layout to the id the constructor uses for
        // non-vertical devices, whatever the orientation.
        setLayoutTopId(2130968642);
    }

    @Override
    protected void onSuccess(OnlineRootInfo baseQukuItemList) {
        super.onSuccess(baseQukuItemList);
        // Only the first section's items are shown. A null item list is reported through onFail(3)
        // and the adapter is left as it was.
        BaseOnlineSection baseOnlineSection = (BaseOnlineSection) baseQukuItemList.getSections().get(0);
        List<BaseQukuItem> itemList = baseOnlineSection.getItems();
        if (itemList != null) {
            onlineRootAdapter.setBaseQukuItems(itemList);
        } else {
            onFail(3);
        }
    }

    /**
     * Redraws the whole grid after list change, new song, resume, pause and stop events so each
     * item's playing state follows the player. All other events are ignored.
     */
    private PlayControlObserver playControlObserver = new PlayControlObserver() {

        @Override
        public void IPlayControlObserver_ChangeCurList() {
            onlineRootAdapter.notifyDataSetChanged();
        }

        @Override
        public void IPlayControlObserver_Play(Music music) {
            onlineRootAdapter.notifyDataSetChanged();
        }

        @Override
        public void IPlayControlObserver_Continue() {
            onlineRootAdapter.notifyDataSetChanged();
        }

        @Override
        public void IPlayControlObserver_Pause() {
            onlineRootAdapter.notifyDataSetChanged();
        }

        @Override
        public void IPlayControlObserver_PlayStop(boolean isComplete) {
            onlineRootAdapter.notifyDataSetChanged();
        }

    };

}
