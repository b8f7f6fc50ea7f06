package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.IObserverBase;
import cn.zenrevik.service.PlayDelegate;

/**
 * Playback events, sent on MessageID.OBSERVER_PLAYCONTROL.
 */
public interface IPlayControlObserver extends IObserverBase {
    void IPlayControlObserver_Play(Music info);

    void IPlayControlObserver_ReadyPlay(Music info);

    void IPlayControlObserver_RealPlay(Music info);

    void IPlayControlObserver_Pause();

    void IPlayControlObserver_Continue();

    void IPlayControlObserver_Progress(int position, int total);

    void IPlayControlObserver_ChangeCurList();

    void IPlayControlObserver_PreSart(Music info, boolean isPlayNow);

    void IPlayControlObserver_SetVolumn(int leftVolume);

    void IPlayControlObserver_SetMute(boolean isMute);

    void IPlayControlObserver_WaitForBuffering();

    void IPlayControlObserver_ChangePlayMode(int mode);

    void IPlayControlObserver_FFTDataReceive(float[] fft, float[] wave);

    void IPlayControlObserver_WaitForBufferingFinish();

    void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode err, boolean canPlayNext);

    void IPlayControlObserver_PlayStop(boolean isComplete);
}
