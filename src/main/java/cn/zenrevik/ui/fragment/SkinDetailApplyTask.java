package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.core.messagemgr.MessageManager;

/**
 * Runs shortly after a skin was applied from its detail page: the progress goes and the page
 * closes, back to the picker.
 */
class SkinDetailApplyTask extends MessageManager.Runner {
    final SkinDetailFragment fragment;

    SkinDetailApplyTask(SkinDetailFragment skinDetailFragment) {
        fragment = skinDetailFragment;
    }

    @Override
    public void call() {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        if (fragment.isAdded()) {
            KwFragmentController.getInstance().back();
        }
    }
}
