package cn.zenrevik.kwmusiccap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * Control from outside the app's pages: media buttons and the car client's requests (refused
 * without the right kuwo_key: the project holds none).
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideControlJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private IPlayControl pc;

    @Before
    public void setUp() throws Exception {
        pc = PlayTestHelp.startPlaying();
        List<Music> songs = new ArrayList<Music>();
        for (int i = 0; i < 3; i++) {
            songs.add(PlayTestHelp.localSong("song" + i, "artist"));
        }
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(songs), 0);
        PlayTestHelp.settle();
    }

    @After
    public void tearDown() {
        PlayTestHelp.stopPlaying();
    }

    @Test
    public void mediaButtonsReachPlayControl() {
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, pc.getCurrentIndex());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, pc.getCurrentIndex());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(Status.PAUSE, pc.getStatus());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(Status.PLAYING, pc.getStatus());
    }

    @Test
    public void theCarClientsRequestsNeedTheRightKey() throws Exception {
        Bundle args = new Bundle();
        args.putString("kuwo_key", "a-key-nobody-holds");
        args.putString("musics", "[{\"name\":\"other\",\"filePath\":\"/sdcard/other.mp3\"}]");
        assertFalse(KwCarPlay.playMusicList(args));
        // PlayMusicReceiver with the app's pages down (as after MainActivity.onDestroy): the request goes to
        // WelcomeActivity, which refuses it
        Field mainActivity = MainActivity.class.getDeclaredField("instance");
        mainActivity.setAccessible(true);
        mainActivity.set(null, null);
        context.sendBroadcast(new Intent("cn.zenrevik.kwmusicauto.action.vip.PLAY_ALL_MUSIC").putExtras(args));
        PlayTestHelp.settle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cn.zenrevik.kwmusicauto.action.vip.PLAY_ALL_MUSIC", started.getAction());
        assertTrue(Robolectric.buildActivity(WelcomeActivity.class, started).setup().get().isFinishing());
        // the command receiver MainService registers
        context.sendBroadcast(new Intent("cn.zenrevik.kwmusicauto.action.MEDIA_CONTROL")
                .putExtra("kuwo_key", "a-key-nobody-holds").putExtra("command", "next"));
        PlayTestHelp.settle();

        assertEquals(0, pc.getCurrentIndex());
        assertEquals("song0", pc.getCurrentMusic().name);
        assertEquals(Status.PLAYING, pc.getStatus());
    }

    private void press(int keyCode) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        context.sendOrderedBroadcast(button, null);
        PlayTestHelp.settle();
    }
}
