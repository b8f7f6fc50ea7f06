/*
 * Turns the button presses on the playback notification into player and settings actions. Each
 * press arrives as a broadcast whose action string was set in NotificationIntentBuilderImpl. The
 * receiver compares that string with each known action and calls the play-control module, the
 * config store or the app's exit routine. The current track is read before any branch, but only
 * the desk-lyric toggle uses it, to redraw the notification.
 */
package cn.zenrevik.mod.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must be non-null, because equals is called on it in each comparison below.
        String actionName = intent.getAction();
        Music curMusic = ModMgr.getPlayControl().getCurrentMusic();
        // This branch always writes false to the lock key, whatever the stored state is.
        if (actionName.equals("kuwo.musichd_car.desklrc.lock"))
        {
            ConfMgr.setBooleanValue("", "desk_lrc_lock_status", false,false);
        } else if (actionName.equals("kuwo.musichd_car.desklrc.enable"))// 显示或关闭桌面歌词
        {
            // This is a read-then-invert toggle. A missing key counts as false, so the first press
            // turns the setting on.
            boolean enable = ConfMgr.getBooleanValue("", "desk_lrc_enable", false);
            if (enable) {
                ConfMgr.setBooleanValue("", "desk_lrc_enable", false,false);
            } else {
                ConfMgr.setBooleanValue("", "desk_lrc_enable", true,false);

            }
            // Redraws the notification after the setting changes. Passing a null ticker means no
            // new status-bar text is given.
            ModMgr.getNotificationMgr().updatePlayingNotification(curMusic, null);
        } else if (actionName.equals("kuwo.musichd_car.next"))// 下一首
        {
            ModMgr.getPlayControl().playNext();

        } else if (actionName.equals("kuwo.musichd_car.playing"))// 开始播放或暂停播放
        {
                IPlayControl mp3Player = ModMgr.getPlayControl();
                PlayProxy.Status status = mp3Player.getStatus();
                // Only one of these checks can match because status holds a single value. PAUSE,
                // STOP and INIT all resume play, PLAYING pauses, and any other status does
                // nothing.
                if (PlayProxy.Status.PAUSE == status) {
                    // 暂停->开始
                    mp3Player.continuePlay();
                }
                if (PlayProxy.Status.PLAYING == status) {
                    mp3Player.pause();
                }
                if (PlayProxy.Status.STOP == status) {
                    mp3Player.continuePlay();
                }
                if (PlayProxy.Status.INIT == status) {
                    mp3Player.continuePlay();
                }

        } else if (actionName.equals("kuwo.musichd_car.pre"))// 上一首
        {
            ModMgr.getPlayControl().playPre();

        } else if (actionName.equals("kuwo.musichd_car.exitapp"))// 退出app
        {
            App.getInstance().exitApp();
        }
    }
}
