/*
 * Sends a click on either the back arrow or the back-label text to the fragment controller's back
 * navigation. Clicks from any other view id are ignored. LocalMusicFragment sets the same instance
 * on both views.
 */
package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.kwmusiccap.R;

class LocalMusicBackClickListener
    implements View.OnClickListener
{

    final LocalMusicFragment fragment;

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_back:
            case R.id.tv_back_name:
                KwFragmentController.getInstance().back();
                break;
            default:
                break;
        }
    }

    LocalMusicBackClickListener(LocalMusicFragment fragment)
    {
        this.fragment = fragment;
    }
}
