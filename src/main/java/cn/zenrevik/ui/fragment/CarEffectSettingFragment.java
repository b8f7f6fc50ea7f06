/*
 * Lists car brands for sound-effect selection and shows the current brand's state in a left panel,
 * acting as the view of CarSoundEffectSettingPresenter. onViewCreated builds the views, creates
 * and attaches the presenter, asks it to load brands, then registers two observers that make the
 * presenter reapply the default brand when the car effect or the sound-effect config key changes;
 * onDestroy detaches all of them. A main list and a quick-locate index list use the same positions
 * into mData: tapping the index scrolls the main list, and each scroll-state change of the main
 * list moves the index and shows a centered toast with the group name.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.uilib.CenterIndexToast;
import cn.zenrevik.base.util.CarSoundEffectUtil;
import cn.zenrevik.core.messagemgr.IObserverBase;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ICarSoundEffectObserver;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.audioeffect.CarBrand;
import cn.zenrevik.mod.audioeffect.CarBrandGroup;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mvp.iview.ICarEffectSetView;
import cn.zenrevik.mvp.presenter.CarSoundEffectSettingPresenter;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.CarSoundEffectListAdapter;
import cn.zenrevik.ui.adapter.QuickLocatViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarEffectSettingFragment extends BaseKuwoFragment implements ICarEffectSetView {
    RecyclerView mListView;
    /**
     * Raw list read as CarBrandGroup by position; replaced wholesale by refreshQuickPanel with the
     * presenter's data.
     */
    List mData;
    QuickLocatViewAdapter quickAdapter;
    RecyclerView mQuickLocateView;
    private CarSoundEffectListAdapter mAdapter;
    CarSoundEffectSettingPresenter mPresenter;
    private View unSetedPanel;
    private View hadSetedPanel;
    private ImageView btnSwitch;
    private ImageView carLogo;
    private TextView brandName;
    private ProgressBar progressBar;

    public CarEffectSettingFragment() {
        setLayoutContentId(R.layout.car_effect_setting_fragment_layout);
    }

    private void initView(View parent) {
        // The presenter is created here, so it exists only after onViewCreated, and the observers
        // and onDestroy rely on that.
        mPresenter = new CarSoundEffectSettingPresenter(getContext());
        mPresenter.attachView(CarEffectSettingFragment.this);
        mListView = (RecyclerView) parent.findViewById(R.id.car_effect_list);
        mQuickLocateView = (RecyclerView) parent.findViewById(R.id.car_effect_quick_locat_view);
        mData = new ArrayList();
        quickAdapter = new QuickLocatViewAdapter(getContext(), mData);
        quickAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // Tapping the index entry that is already current does nothing, so the main list
                // is not scrolled again and no toast appears.
                if (quickAdapter.getCurrentIndex() != position) {
                    quickAdapter.locate(position);
                    mListView.scrollToPosition(position);
                    // Guards the cast-and-get, since the index adapter and mData can differ in
                    // size.
                    if (mData != null && mData.size() > position) {
                        CenterIndexToast.getInstance(MainActivity.getInstance(), ((CarBrandGroup) mData.get(position)).getName()).show();
                    }
                }
            }
        });
        mQuickLocateView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mQuickLocateView.setAdapter(quickAdapter);
        mAdapter = new CarSoundEffectListAdapter(getContext());
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findFirstVisibleItemPosition returns -1 when nothing is shown. The curItem >= 0
                // test skips that value.
                int curItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // The size test keeps mData.get in range when the main list has more rows than
                // mData.
                if (mData.size() > curItem && curItem >= 0) {
                    if (quickAdapter.getCurrentIndex() != curItem) {
                        quickAdapter.locate(curItem);
                        CenterIndexToast.getInstance(MainActivity.getInstance(), ((CarBrandGroup) mData.get(curItem)).getName()).show();
                    }
                    // The index list is scrolled even when its current entry did not change,
                    // keeping it in view.
                    mQuickLocateView.scrollToPosition(curItem);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        unSetedPanel = parent.findViewById(R.id.ll_left_unseted_panel);
        hadSetedPanel = parent.findViewById(R.id.ll_left_haduseted_panel);
        parent.findViewById(R.id.ll_open_curefficlt_seting_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates to the detail editor only if the presenter reports the effect could be
                // opened.
                if (mPresenter.openSoundEffect()) {
                    JumpUtils.jumpToCarSoundEffectSettingDetail();
                }
            }
        });
        btnSwitch = (ImageView) parent.findViewById(R.id.btn_open_or_close_curefficlt);
        carLogo = (ImageView) parent.findViewById(R.id.left_cur_efficlt_car_breand_logo);
        brandName = (TextView) parent.findViewById(R.id.left_cur_efficlt_car_breand_name);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state is the switch: turning off always deselects, while
                // turning on selects only when openSoundEffect returns true.
                if (v.isSelected()) {
                    v.setSelected(false);
                    mPresenter.closeSoundEffect();
                } else {
                    if(mPresenter.openSoundEffect()){
                        v.setSelected(true);
                    }
                }
            }
        });
        progressBar = (ProgressBar) parent.findViewById(R.id.pb_car_sound_effect_progress);
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Both observers just ask the presenter to reapply the default brand; they are attached in
     * onViewCreated and detached in onDestroy.
     */
    private IObserverBase carSoundEffectObserver = new ICarSoundEffectObserver() {
        @Override
        public void onCarSoundEffectChanged(CarBrand brand) {
            mPresenter.applyDefaultBrand();
        }
    };

    private IConfigMgrObserver configMgrObserver = new IConfigMgrObserver() {
        @Override
        public void IConfigMgrObserver_ItemChanged(String tag, String key) {
            // Only the key_sound_effect key triggers a refresh; other config changes are ignored.
            if ("key_sound_effect".equals(key)) {
                mPresenter.applyDefaultBrand();
            }
        }

        @Override
        public void IConfigMgrObserver_UpdateFinish(boolean success) {

        }

        public void IConfigMgrObserver_RealTimeSave() {

        }
    };

    @Override
    public void refresh(List data) {
        // The quick panel is updated first so mData holds the new list before the main adapter
        // gets the same data.
        refreshQuickPanel(data);
        mAdapter.update(data);

    }

    public void refreshQuickPanel(List data) {
        mData = data;
        quickAdapter.update(mData);
    }

    @Override
    public void refreshLeftPanel(CarBrand brand) {
        if (brand != null) {
            btnSwitch.setSelected(true);

            // The model may be null, in which case the previous brand name text is left in place.
            if(brand.getCarBrandModle()!=null){
                brandName.setText(brand.getCarBrandModle().getName()+"");
            }

            // the switch is on only while the configured sound effect mode is 6
            if (ConfMgr.getIntValue("appconfig", "key_sound_effect",
                    SettingsDefualtValueUtls.getEffectMode()) != 6) {
                btnSwitch.setSelected(false);
            } else {
                btnSwitch.setSelected(true);
            }
            // The logo loads with the application context rather than the fragment's.
            CarSoundEffectUtil.disPlayImage(carLogo, App.getInstance(), brand.getLogo());
        }
    }

    /**
     * The two left panels are mutually exclusive: exactly one is visible after either call.
     */
    @Override
    public void showUnSetedPanel() {
        unSetedPanel.setVisibility(View.VISIBLE);
        hadSetedPanel.setVisibility(View.GONE);
    }

    @Override
    public void showHadSetedPanel() {
        unSetedPanel.setVisibility(View.GONE);
        hadSetedPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressDialog() {
        // Null-checked here as in initView, so these calls do nothing when the layout has no
        // progress bar.
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressDialog() {
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter and both observers are detached here, matching the attach order in
        // onViewCreated.
        mPresenter.detachView();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CAR_EFFECT, carSoundEffectObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONF, configMgrObserver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Brands load only after initView has created the presenter and the adapters it fills
        // through refresh.
        mPresenter.loadBrands();
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CAR_EFFECT, carSoundEffectObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONF, configMgrObserver);
    }
}
