package cn.zenrevik.mod.vipnew;

import cn.zenrevik.base.bean.vipnew.MusicChargeData;

/**
 * Hears a MusicChargeTask, on the main thread: started, then finished with the answers stored
 * in the songs' authInfo, or paused when no answer could be had.
 */
public abstract class MusicChargeTaskListener {
    protected abstract void started(String message, MusicChargeTask task);

    protected abstract void paused();

    /**
     * @param flag the task's code, handed on to the play call
     */
    protected abstract void finished(MusicChargeData musicChargeData, int flag);
}
