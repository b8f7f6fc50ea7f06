/*
 * Keeps the title bar in step with the pager. When a page is selected, its index becomes the
 * TextTitleAdapter's current index; the scroll callbacks do nothing.
 * SoundEffectTitleItemClickListener handles the opposite direction.
 */
package cn.zenrevik.ui.fragment;

import android.support.v4.view.ViewPager;

import cn.zenrevik.ui.adapter.TextTitleAdapter;

class SoundEffectPageChangeListener implements ViewPager.OnPageChangeListener {
    final SoundEffectSettingHomeFragment fragment;
    final TextTitleAdapter textTitleAdapter;

    SoundEffectPageChangeListener(SoundEffectSettingHomeFragment homeFragment, TextTitleAdapter titleAdapter) {
        fragment = homeFragment;
        textTitleAdapter = titleAdapter;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public void onPageSelected(int i) {
        textTitleAdapter.setCurrentIndex(i);
    }
}
