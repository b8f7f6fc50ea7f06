/*
 * Switches the sound effect pager to the tapped title's position with smooth scrolling; the
 * pager's page change listener then updates the title highlight.
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.ui.adapter.BaseKuwoAdapter;

class SoundEffectTitleItemClickListener implements BaseKuwoAdapter.OnItemClickListener {
    final SoundEffectSettingHomeFragment fragment;

    SoundEffectTitleItemClickListener(SoundEffectSettingHomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void onItemClick(BaseKuwoAdapter adapter, int position) {
        fragment.localPager.setCurrentItem(position, true);
    }
}
