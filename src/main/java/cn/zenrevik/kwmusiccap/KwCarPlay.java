package cn.zenrevik.kwmusiccap;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.playcontrol.IPlayControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link to the car's own client: the status broadcasts sent to it, the launch intents and
 * command broadcasts it sends (each with a "kuwo_key" extra that App.hasRightKey must accept), and
 * the state it asks about (main screen shown, list loaded, paused at its request).
 */
public final class KwCarPlay {
    private static final String TAG = "KwCarPlay";

    public static final String ACTION_PREFIX = "cn.zenrevik.kwmusicauto.action.";
    // launch intents (WelcomeActivity checks their key before they reach MainActivity)
    public static final String ACTION_STARTAPP = ACTION_PREFIX + "STARTAPP";
    public static final String ACTION_PLAY_ALL_MUSIC = ACTION_PREFIX + "vip.PLAY_ALL_MUSIC";
    // commands of the car client
    public static final String ACTION_MEDIA_CONTROL = ACTION_PREFIX + "MEDIA_CONTROL";
    // broadcasts to the car client
    public static final String ACTION_ENTER = ACTION_PREFIX + "ENTER";
    public static final String ACTION_PLAYER_STATUS = ACTION_PREFIX + "PLAYER_STATUS";
    public static final String ACTION_PLAYER_MODE = ACTION_PREFIX + "PLAYER_MODE";
    public static final String ACTION_PLAY_END = ACTION_PREFIX + "PLAY_END";
    public static final String ACTION_AUDIO_FOCUS = ACTION_PREFIX + "AUDIO_FOCUS";
    public static final String ACTION_MEDIA_UPDATE = ACTION_PREFIX + "MEDIA_UPDATE";
    public static final String ACTION_MUSICS = ACTION_PREFIX + "MUSICS";

    public static final String KEY_KUWO_KEY = "kuwo_key";
    public static final String KEY_MUSICS = "musics";
    public static final String KEY_INDEX = "index";
    public static final String KEY_COMMAND = "command";
    public static final String KEY_ENTER_BACKGROUND = "enter_background";

    private static int mainActivityStatus = 0;
    private static boolean receiverPause = false;
    private static boolean nowPlayingListLoadComplete = false;
    private static boolean carPlayScanFileRunning = false;

    private static BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!App.hasRightKey(intent.getStringExtra(KEY_KUWO_KEY))) {
                LogMgr.w(TAG, "command refused: wrong key");
                return;
            }
            IPlayControl playControl = ModMgr.getPlayControl();
            String command = intent.getStringExtra(KEY_COMMAND);
            if ("play".equals(command)) {
                resetReceiverPause();
                playControl.continuePlay();
            } else if ("pause".equals(command)) {
                receiverPause = true;
                playControl.pause();
            } else if ("next".equals(command)) {
                resetReceiverPause();
                playControl.playNext();
            } else if ("prev".equals(command)) {
                resetReceiverPause();
                playControl.playPre();
            }
        }
    };

    private KwCarPlay() {
    }

    public static void init(Service service) {
        // the car client is another app
        if (Build.VERSION.SDK_INT >= 33) {
            service.registerReceiver(commandReceiver, new IntentFilter(ACTION_MEDIA_CONTROL), Context.RECEIVER_EXPORTED);
        } else {
            service.registerReceiver(commandReceiver, new IntentFilter(ACTION_MEDIA_CONTROL));
        }
    }

    public static void release(Service service) {
        try {
            service.unregisterReceiver(commandReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /**
     * 1 while MainActivity is up, 0 otherwise.
     */
    public static void setMainActivityStatus(int status) {
        mainActivityStatus = status;
    }

    public static int getMainActivityStatus() {
        return mainActivityStatus;
    }

    public static boolean isReceiverPause() {
        return receiverPause;
    }

    public static void resetReceiverPause() {
        receiverPause = false;
    }

    public static boolean isNowPlayingListLoadComplete() {
        return nowPlayingListLoadComplete;
    }

    public static void setNowPlayingListLoadComplete(boolean complete) {
        nowPlayingListLoadComplete = complete;
    }

    public static boolean isCarPlayScanFileRunning() {
        return carPlayScanFileRunning;
    }

    /**
     * Plays on at start the song the last session stopped at.
     */
    public static void autoPlay() {
        IPlayControl playControl = ModMgr.getPlayControl();
        if (playControl.getCurrentMusic() != null) {
            playControl.continuePlay();
        }
    }

    /**
     * True when intent is one of the car client's launch intents and was acted on.
     */
    public static boolean handleCarPlay(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_STARTAPP.equals(action)) {
            return true;
        }
        if (ACTION_PLAY_ALL_MUSIC.equals(action) && intent.getExtras() != null) {
            playMusicList(intent.getExtras());
            return true;
        }
        return false;
    }

    /**
     * The client asks to have the app put back behind it once the launch is done.
     */
    public static boolean isEnterBackground(Intent intent) {
        return intent != null && intent.getBooleanExtra(KEY_ENTER_BACKGROUND, false);
    }

    /**
     * Plays the songs args carries ("musics": a JSON array of {name, artist, album, rid,
     * filePath}, from "index"); refused without the right "kuwo_key".
     */
    public static boolean playMusicList(Bundle args) {
        if (args == null || !App.hasRightKey(args.getString(KEY_KUWO_KEY))) {
            LogMgr.w(TAG, "play list refused: wrong key");
            return false;
        }
        List<Music> musics = parseMusics(args.getString(KEY_MUSICS));
        if (musics.isEmpty()) {
            return false;
        }
        resetReceiverPause();
        return ModMgr.getPlayControl().play(musics, args.getInt(KEY_INDEX, 0), 0);
    }

    /**
     * The app isn't up: start it with the same request (WelcomeActivity checks the key).
     */
    public static void startActivityPlayMuisics(Context context, Bundle args) {
        Intent intent = new Intent();
        intent.setClassName(context, "cn.zenrevik.kwmusiccap.WelcomeActivity");
        intent.setAction(ACTION_PLAY_ALL_MUSIC);
        intent.putExtras(args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static List<Music> parseMusics(String json) {
        List<Music> musics = new ArrayList<Music>();
        if (TextUtils.isEmpty(json)) {
            return musics;
        }
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Music music = new Music();
                music.name = item.optString("name");
                music.artist = item.optString("artist");
                music.album = item.optString("album");
                music.rid = item.optLong("rid");
                music.filePath = item.optString("filePath", null);
                if (music.isValid()) {
                    musics.add(music);
                }
            }
        } catch (JSONException e) {
            LogMgr.w(TAG, "bad musics: " + e.getMessage());
        }
        return musics;
    }

    public static void sendEnterBroadcast(Context context) {
        send(context, new Intent(ACTION_ENTER));
    }

    /**
     * status is a PlayProxy.Status ordinal.
     */
    public static void sendPlayerStatusBroadcast(Context context, int status, Music music) {
        Intent intent = new Intent(ACTION_PLAYER_STATUS);
        intent.putExtra("status", status);
        if (music != null) {
            intent.putExtra("name", music.name);
            intent.putExtra("artist", music.artist);
            intent.putExtra("album", music.album);
            intent.putExtra("rid", music.rid);
        }
        send(context, intent);
    }

    public static void sendPlayerModeBroadcast(Context context, int mode) {
        send(context, new Intent(ACTION_PLAYER_MODE).putExtra("mode", mode));
    }

    public static void sendPlayEndBroadcast(Context context, int endType) {
        send(context, new Intent(ACTION_PLAY_END).putExtra("endType", endType));
    }

    /**
     * focus 1 lost, 2 gained; phone when a call caused it.
     */
    public static void sendAudioFocusToClientBroadcast(Context context, int focus, boolean phone) {
        send(context, new Intent(ACTION_AUDIO_FOCUS).putExtra("focus", focus).putExtra("phone", phone));
    }

    public static void sendMediaUpdateBroadcast(Context context, String dir) {
        send(context, new Intent(ACTION_MEDIA_UPDATE).putExtra("dir", dir));
    }

    /**
     * state 1 the songs were played, 0 and -2 failures; musics may be null.
     */
    public static void sendMusicsToClientBroadcast(Context context, int state, JSONArray musics) {
        Intent intent = new Intent(ACTION_MUSICS).putExtra("state", state);
        if (musics != null) {
            intent.putExtra(KEY_MUSICS, musics.toString());
        }
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
