package cn.zenrevik.ui.fragment;

import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.seekbar.IndicatorSeekBar;

class NowPlayingNewFragment$3
    implements IndicatorSeekBar.OnSeekChangeListener
{

    final NowPlayingNewFragment this$0;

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

    NowPlayingNewFragment$3(NowPlayingNewFragment fragment)
    {
        this$0 = fragment;
    }
}
