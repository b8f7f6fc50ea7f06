/*
 * Turns call-state changes into pause and resume on PlayManager with phoneState true, so calls use
 * the manager's pauseByPhoneCall flag rather than the focus flag. Ringing or off-hook broadcasts 1
 * and pauses. Idle broadcasts 2 and resumes only if a call was what paused playback.
 */
package cn.zenrevik.service.kwplayer;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;

class PlayManager$KwPhoneStateListener extends PhoneStateListener {

    final PlayManager manager;

    PlayManager$KwPhoneStateListener(PlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
            // resume playback
            KwCarPlay.sendAudioFocusToClientBroadcast(App.getInstance(),
                    2, false);
            manager.onGainAudioFocus(true);
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
        case TelephonyManager.CALL_STATE_RINGING:
            KwCarPlay.sendAudioFocusToClientBroadcast(App.getInstance(),
                    1, false);
            manager.onLostAudioFocus(true);
            break;
        }
    }
}
