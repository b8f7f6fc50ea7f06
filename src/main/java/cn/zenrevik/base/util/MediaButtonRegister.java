/*
 * Registers the app to receive headset media button presses, through a MediaSession on Lollipop
 * and later or through AudioManager receiver registration on older releases, and undoes that
 * registration. A singleton holds the isRegister flag, and a static session is shared by
 * registration and unregistration. Registration runs inside a Runner handed to
 * MessageManager.asyncRun, so it may finish after the call returns. A stored setting read at that
 * point can turn it into an unregistration. Button events end in MediaButtonReceiver.handleIntent.
 */
package cn.zenrevik.base.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.kwmusiccap.MediaButtonReceiver;
import cn.zenrevik.mod.settings.KwSettingMgr;

public class MediaButtonRegister {
    /**
     * Shared by setMediaButtonEvent and unRegisterMediaButtonEventReceiver; null whenever no
     * session is held.
     */
    private static MediaSession session;
    private static MediaButtonRegister INSTANCE = new MediaButtonRegister();
    /**
     * Set true before the platform call, so a failure caught below still leaves it true and later
     * register calls return early until unregistration clears it.
     */
    public boolean isRegister = false;
    private MediaButtonRegister() {

    }

    public static MediaButtonRegister getInstance() {
        return INSTANCE;
    }

    /**
     * 在Android Lollipop 及以上版本通过 MediaSession 注册监听耳机按键。
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void setMediaButtonEvent(Context context) {
        String packageName = "cn.zenrevik.kwmusiccap";
        LogMgr.e("\u827e\u8fe6\u53f7","setMediaButtonEvent: "+packageName);
        // An earlier session is deactivated and released first, so at most one session is held at
        // a time.
        if(session != null) {
            session.setActive(false);//是否抛弃
            session.release();
            session = null;
        }
        if (session == null) {
            session = new MediaSession(context, packageName);
        }
        session.setActive(true);
        // The session reports a playing state with an unknown position.
        PlaybackState state = new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 10).build();
        session.setPlaybackState(state);

        // MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS 和FLAG_HANDLES_MEDIA_BUTTONS通常配合使用
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
        session.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                // Returning true tells the session the event was handled.
                MediaButtonReceiver.handleIntent(context, mediaButtonIntent);
                return true;
            }
        });
    }

    /**
     * 注册接收线控耳机按键
     *
     * @param context
     */
    public void registerMediaButtonEventReveiver(final Context context) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {

            @Override
            public void call() {
                if (context == null) {
                    return;
                }

                if(isRegister){ //已经注册了不再注册
                    return;
                }
                // The setting counts as true when it is absent; when it is false, any existing
                // registration is torn down instead.
                if(! KwSettingMgr.getInstance().getBoolean("registerMediaButton", true)){
                    unRegisterMediaButtonEventReceiver(context);
                    return;
                }
                isRegister = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android L 加入了MediaSession 功能
                    try {
                        setMediaButtonEvent(context);
                    }catch (RuntimeException e){
                        e.printStackTrace();
                    }
                } else {
                    try {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        ComponentName mReceiverComponent = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
                        if (audioManager != null) {
                            audioManager.registerMediaButtonEventReceiver(mReceiverComponent);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public void unRegisterMediaButtonEventReceiver(final Context context) {
        // Cleared first so the next register call proceeds. Unlike registration, this runs
        // directly on the caller's thread.
        isRegister = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(session != null){
                session.setActive(false);
                session.release();
                session = null;
            }

        } else {
            // Builds the same ComponentName used at registration, so the same receiver is removed;
            // this branch has no try block.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ComponentName receiverComponent = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
            if (audioManager != null) {
                audioManager.unregisterMediaButtonEventReceiver(receiverComponent);
            }
        }
    }
}
