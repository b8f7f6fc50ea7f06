package cn.zenrevik.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class NowPlayingNewFragment$2 extends AnimatorListenerAdapter
{

    final NowPlayingNewFragment this$0;

    @Override
    public void onAnimationStart(Animator animator)
    {
        // The play list panel starts hidden; it shows as soon as it begins to slide in.
        this$0.playlistLayout.setVisibility(View.VISIBLE);
    }

    NowPlayingNewFragment$2(NowPlayingNewFragment fragment)
    {
        this$0 = fragment;
    }
}
