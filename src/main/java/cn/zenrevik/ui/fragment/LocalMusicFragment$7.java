package cn.zenrevik.ui.fragment;

import android.view.View;

import cn.zenrevik.kwmusiccap.R;

class LocalMusicFragment$7
    implements View.OnClickListener
{

    final LocalMusicFragment this$0;

    @Override
    public void onClick(View view)
    {
        // Both back views share this listener and call the controller's back(). Clicks from any
        // other view are ignored.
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

    LocalMusicFragment$7(LocalMusicFragment fragment)
    {
        this$0 = fragment;
    }
}
