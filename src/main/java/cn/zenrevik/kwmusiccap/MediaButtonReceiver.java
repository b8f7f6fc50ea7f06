package cn.zenrevik.kwmusiccap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy;

/**
 * Media buttons (headset, steering wheel): before Android 5 as this receiver, since then through
 * MediaButtonRegister's MediaSession, which hands each event to handleIntent.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handleIntent(context, intent) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /**
     * Acts on the key press (not its release or repeats); true when it was a media key.
     */
    public static boolean handleIntent(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return false;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return false;
        }
        IPlayControl playControl = ModMgr.getPlayControl();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (playControl.getStatus() == PlayProxy.Status.PLAYING) {
                    playControl.pause();
                } else {
                    KwCarPlay.resetReceiverPause();
                    playControl.continuePlay();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                KwCarPlay.resetReceiverPause();
                playControl.continuePlay();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                playControl.pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                KwCarPlay.resetReceiverPause();
                playControl.playNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                KwCarPlay.resetReceiverPause();
                playControl.playPre();
                return true;
            default:
                return false;
        }
    }
}
