package cn.zenrevik.ui.fragment;

import cn.zenrevik.mod.skin.SkinPack;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.SkinPickerAdapter;

/**
 * A tap on a skin of the picker opens its detail page, from which it is applied.
 */
class SkinPickerItemClickListener implements BaseKuwoAdapter.OnItemClickListener {
    final SkinPickerFragment fragment;

    SkinPickerItemClickListener(SkinPickerFragment skinPickerFragment) {
        fragment = skinPickerFragment;
    }

    @Override
    public void onItemClick(BaseKuwoAdapter adapter, int position) {
        SkinPack pack = ((SkinPickerAdapter) adapter).getItem(position);
        if (pack == null) {
            return;
        }
        // The page is built after this returns, so the pack is set in time.
        SkinDetailFragment detail = (SkinDetailFragment) KwFragmentController.getInstance()
                .showFragment("SkinDetail", SkinDetailFragment.class, null);
        detail.setSkinPack(pack);
    }
}
