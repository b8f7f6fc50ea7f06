/*
 * Maps Android audio focus changes onto the owning PlayManager. Gains restore a lowered volume and
 * ask the manager to resume. A transient or failed loss broadcasts 1 to clients and pauses, and a
 * permanent loss also abandons focus. A duck request only lowers the volume. The manager's
 * lowerVolumeByFocusChange flag is the state shared between ducking and the gain path.
 */
package cn.zenrevik.service.kwplayer;

import android.annotation.SuppressLint;
import android.media.AudioManager;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;

@SuppressLint("NewApi")
class PlayManager$KwOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

    final PlayManager manager;

    PlayManager$KwOnAudioFocusChangeListener(PlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
        // There is no break here or in the next case, so a full gain runs through all three gain
        // branches and logs each one; every gain ends in the same volume restore and
        // onGainAudioFocus(false) call.
        case AudioManager.AUDIOFOCUS_GAIN:
            // resume playback
            LogMgr.e("onAudioFocusChange", "AudioManager.AUDIOFOCUS_GAIN");
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            // resume playback
            LogMgr.e("onAudioFocusChange", "AudioManager.AUDIOFOCUS_GAIN_TRANSIENT");
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            LogMgr.e("onAudioFocusChange",
                    "AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK：" + (manager.lowerVolumeByFocusChange ? "lowerVolumeByFocusChange " : " "));
            // Volume is restored only if a can-duck loss lowered it, and resumeVolume clears the
            // flag so a repeated gain does nothing extra.
            if (manager.lowerVolumeByFocusChange) {
                manager.resumeVolume();
            }
            manager.onGainAudioFocus(false);
            break;

        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
            LogMgr.e("onAudioFocusChange",
                    "AudioManager.AUDIOFOCUS_REQUEST_FAILED");
            // falls through to the transient loss handling
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            LogMgr.e("onAudioFocusChange", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
            KwCarPlay.sendAudioFocusToClientBroadcast(App.getInstance(),
                    1, false);
            manager.onLostAudioFocus(false);
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            LogMgr.e("onAudioFocusChange", "AudioManager.AUDIOFOCUS_LOSS");
            KwCarPlay.sendAudioFocusToClientBroadcast(App.getInstance(),
                    1, false);
            manager.onLostAudioFocus(false);
            // Abandoning nulls the manager's listener, so the next requestAudioFocus builds and
            // registers a fresh one.
            manager.abandonAudioFocus();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            LogMgr.e("onAudioFocusChange",
                    "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            // Lost focus for a short time, but it's ok to keep playing at an
            // attenuated level
            manager.lowerVolume();
            break;
        default:
            LogMgr.e("onAudioFocusChange", "其他：" + focusChange);
            break;
        }
    }

}
