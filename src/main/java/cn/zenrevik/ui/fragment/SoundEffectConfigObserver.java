/*
 * Refreshes the sound effect grid when configuration changes. Only a change to the key
 * "key_sound_effect", in any section, triggers soundEffectAdapter.update; the other callbacks are
 * empty. SoundEffectSettingFragment attaches and detaches it.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.observers.IConfigMgrObserver;

class SoundEffectConfigObserver implements IConfigMgrObserver {
    final SoundEffectSettingFragment fragment;

    SoundEffectConfigObserver(SoundEffectSettingFragment soundEffectSettingFragment) {
        fragment = soundEffectSettingFragment;
    }

    @Override
    public void IConfigMgrObserver_ItemChanged(String section, String key) {
        // With the constant first, a null key just fails the test.
        if ("key_sound_effect".equals(key)) {
            fragment.soundEffectAdapter.update();
        }
    }

    public void IConfigMgrObserver_RealTimeSave() {
    }

    @Override
    public void IConfigMgrObserver_UpdateFinish(boolean success) {
    }
}
