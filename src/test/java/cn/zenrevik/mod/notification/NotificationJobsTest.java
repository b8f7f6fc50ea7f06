package cn.zenrevik.mod.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.mod.notification.manager.NotificationIntentBuilderImpl;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * The playing notification: it shows the song, and its previous, play/pause and next buttons
 * (the broadcasts NotificationIntentBuilderImpl makes for them) reach the play control through
 * NotificationReceiver as the manifest registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    @After
    public void tearDown() {
        PlayTestHelp.stopPlaying();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsDrivePlayControl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IPlayControl pc = PlayTestHelp.startPlaying();
        List<Music> songs = new ArrayList<Music>();
        for (int i = 0; i < 3; i++) {
            songs.add(PlayTestHelp.localSong("song" + i, "artist" + i));
        }
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(songs), 1);
        PlayTestHelp.settle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(67331);
        assertNotNull(shown);
        assertEquals("song1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("artist1", shown.extras.getString(Notification.EXTRA_TEXT));

        NotificationIntentBuilderImpl buttons = new NotificationIntentBuilderImpl();
        press(buttons.createIntentForAction(67335, context)); // next
        assertEquals(2, pc.getCurrentIndex());
        assertEquals("song2", shadowOf(nm).getNotification(67331).extras.getString(Notification.EXTRA_TITLE));
        press(buttons.createIntentForAction(67334, context)); // previous
        assertEquals(1, pc.getCurrentIndex());
        press(buttons.createIntentForAction(67336, context)); // play/pause
        assertEquals(Status.PAUSE, pc.getStatus());
        press(buttons.createIntentForAction(67336, context));
        assertEquals(Status.PLAYING, pc.getStatus());
    }

    private static void press(PendingIntent button) throws Exception {
        button.send();
        PlayTestHelp.settle();
    }
}
