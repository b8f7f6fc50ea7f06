package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.seekbar.IndicatorSeekBar;

class NowPlayingSeekListener
    implements IndicatorSeekBar.OnSeekChangeListener
{

    final NowPlayingNewFragment fragment;

    @Override
    public void onSeeking(IndicatorSeekBar seekbar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekbar)
    {
        // Where the user lets go is the new play position, in milliseconds like the bar.
        if(ModMgr.getPlayControl().getNowPlayMusic() != null)
        {
            ModMgr.getPlayControl().seek(seekbar.getProgress());
        }
    }

    NowPlayingSeekListener(NowPlayingNewFragment fragment)
    {
        this.fragment = fragment;
    }
}
