/*
 * Handles a play-all broadcast by passing its extras to the player. It plays the list at once when
 * the main activity instance exists, and otherwise starts the activity with the same extras.
 */
package cn.zenrevik.kwmusiccap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PlayMusicReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Broadcasts without extras are ignored, because both play paths need the bundle.
        Bundle args = intent.getExtras();
        if (args != null) {
            if (action.equals("cn.zenrevik.kwmusicauto.action.vip.PLAY_ALL_MUSIC")) {
                if (MainActivity.getInstance() != null) {
                    KwCarPlay.playMusicList(args);
                } else {
                    KwCarPlay.startActivityPlayMuisics(context, args);
                }
            }
        }
    }
}
