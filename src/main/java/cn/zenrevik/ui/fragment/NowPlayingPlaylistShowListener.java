package cn.zenrevik.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class NowPlayingPlaylistShowListener extends AnimatorListenerAdapter
{

    final NowPlayingNewFragment fragment;

    @Override
    public void onAnimationStart(Animator animator)
    {
        // The play list panel starts hidden; it shows as soon as it begins to slide in.
        fragment.playlistLayout.setVisibility(View.VISIBLE);
    }

    NowPlayingPlaylistShowListener(NowPlayingNewFragment fragment)
    {
        this.fragment = fragment;
    }
}
