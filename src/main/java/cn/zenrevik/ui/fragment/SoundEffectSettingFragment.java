/*
 * Shows three sound effects in a three-column grid and applies the chosen one through the audio
 * effect manager. The item click listener calls setEffect and saves the choice. The config
 * observer, attached in onViewCreated, refreshes the grid when that saved key changes. A
 * "key_from" of "from_now_playing" in the fragment's bundle sets isFromNowplaying, which makes
 * both the back key and the back listener call JumpUtils.jump(6) after popping.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.SoundEffectAdapter;
import cn.zenrevik.ui.adapter.SoundEffectAdapter.SoundEffect;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SoundEffectSettingFragment extends BaseKuwoFragment {
    private RecyclerView rvContent = null;
    /**
     * Read by SoundEffectBackClickListener; only onViewCreated sets it.
     */
    boolean isFromNowplaying = false;
    /**
     * Package-private so the item click listener and the config observer can use it; null until
     * onViewCreated.
     */
    SoundEffectAdapter soundEffectAdapter = null;
    private IConfigMgrObserver configMgrObserver = new SoundEffectConfigObserver(this);
    private View.OnClickListener onClickListener = new SoundEffectBackClickListener(this);

    public SoundEffectSettingFragment() {
        setLayoutContentId(R.layout.fragment_sound_effect_setting);
    }

    /**
     * Maps effect ids 1 to 4 to setEffectType: the id itself when isCurrent is false, and 0 when
     * it is true. Id 4 also needs DeviceUtils.IS_NEON_SUPPORT and otherwise only shows a toast.
     * Any other id does nothing.
     */
    final void setEffect(int effect, boolean isCurrent) {
        // choosing the active effect again switches effects off (0)
        switch (effect) {
            case 1 :
                ModMgr.getAudioEffectMgr().setEffectType(isCurrent ? 0 : 1);
                break;
            case 2 :
                ModMgr.getAudioEffectMgr().setEffectType(isCurrent ? 0 : 2);
                break;
            case 3 :
                ModMgr.getAudioEffectMgr().setEffectType(isCurrent ? 0 : 3);
                break;
            case 4 :
                if (!DeviceUtils.IS_NEON_SUPPORT) {
                    ToastUtil.showDefault("您的手机不支持此功能");
                } else {
                    ModMgr.getAudioEffectMgr().setEffectType(isCurrent ? 0 : 4);
                }
            default :
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONF, configMgrObserver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press on a screen opened from now playing is consumed here by returning
        // true; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromNowplaying) {
                KwFragmentController.getInstance().back();
                JumpUtils.jump(6);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = null;
        try {
            bundle = getKuwoBundle();
            // A null bundle makes this call throw. The catch below absorbs that, leaving
            // isFromNowplaying false.
            String key_from = bundle.getString("key_from");
            // The null check covers a bundle that has no "key_from" entry.
            if (key_from != null && key_from.equals("from_now_playing")) {
                isFromNowplaying = true;
            }
        } catch (NullPointerException e) {
            // no bundle passed: not opened from now playing
        }

        // Detached again in onDestroy.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONF, configMgrObserver);

        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        rvContent.addItemDecoration(new SpaceItemDecoration(10, 0));
        // Ids 1 to 3 here must match the cases in setEffect and the stored config value. Each
        // entry passes two drawables, and the adapter decides how they are used.
        List<SoundEffect> effects = new ArrayList<>();
        effects.add(new SoundEffect(1, "3D环绕", "立体环绕 不限设备", R.drawable.sound_type_w, R.drawable.sound_type_w_2));
        effects.add(new SoundEffect(2, "超重低音", "低而不浑 嗨无止境", R.drawable.sound_type_z, R.drawable.sound_type_z2));
        effects.add(new SoundEffect(3, "纯净人声", "突出人声 清晰通透", R.drawable.sound_type_p, R.drawable.sound_type_p2));
        soundEffectAdapter = new SoundEffectAdapter(getContext());
        soundEffectAdapter.setSoundEffects(effects);
        soundEffectAdapter.setOnItemClickListener(new SoundEffectItemClickListener(this));
        rvContent.setAdapter(soundEffectAdapter);
    }
}
