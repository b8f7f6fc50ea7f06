/*
 * Supplies an empty body for each IPlayControlObserver callback, so a subclass overrides only the
 * playback events it needs. Nothing is stored or forwarded, so no call order is required and every
 * call returns straight away.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.service.PlayDelegate;

public class PlayControlObserver implements IPlayControlObserver {
    @Override
    public void IPlayControlObserver_Play(Music info) {

    }

    @Override
    public void IPlayControlObserver_ReadyPlay(Music info) {

    }

    @Override
    public void IPlayControlObserver_RealPlay(Music info) {

    }

    @Override
    public void IPlayControlObserver_Pause() {

    }

    @Override
    public void IPlayControlObserver_Continue() {

    }

    public void IPlayControlObserver_Progress(int position, int total) {
    }

    public void IPlayControlObserver_Seek(int pos) {
    }

    @Override
    public void IPlayControlObserver_ChangeCurList() {

    }


    @Override
    public void IPlayControlObserver_PreSart(Music info, boolean isPlayNow) {

    }

    @Override
    public void IPlayControlObserver_SetVolumn(int leftVolume) {

    }

    @Override
    public void IPlayControlObserver_SetMute(boolean isMute) {

    }

    @Override
    public void IPlayControlObserver_WaitForBuffering() {

    }

    @Override
    public void IPlayControlObserver_ChangePlayMode(int mode) {

    }

    @Override
    public void IPlayControlObserver_FFTDataReceive(float[] fft, float[] wave) {

    }

    @Override
    public void IPlayControlObserver_WaitForBufferingFinish() {

    }


    /**
     * The error code and the flag for whether a next track can play are both ignored here.
     */
    @Override
    public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode err, boolean canPlayNext) {

    }

    @Override
    public void IPlayControlObserver_PlayStop(boolean isComplete) {

    }

}
