package cn.zenrevik.autosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * The car SDK's binder as a client in another process sees it (through the proxy, each call a
 * transaction): the getters answer, the play controls refuse a caller without the right key.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSdkServiceTest {

    @After
    public void tearDown() {
        PlayTestHelp.stopPlaying();
    }

    @Test
    public void gettersAnswerAndPlayControlsRefuseAWrongKey() throws Exception {
        IPlayControl pc = PlayTestHelp.startPlaying();
        List<Music> songs = new ArrayList<Music>();
        songs.add(PlayTestHelp.localSong("a", "x"));
        songs.add(PlayTestHelp.localSong("b", "x"));
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(songs), 0);
        PlayTestHelp.settle();

        IAutoSdkAidlInterface sdk = new IAutoSdkAidlInterface.Stub.Proxy(
                Robolectric.buildService(AutoSdkService.class).create().get().onBind(new Intent()));

        assertEquals(PlayTestHelp.SONG_MS, sdk.getDuration());
        assertEquals(Status.PLAYING.ordinal(), sdk.getPlayStatus());
        assertEquals("a", sdk.getCurrentMusic().name);

        assertFalse(sdk.pause("some-key"));
        assertFalse(sdk.playNext("some-key"));
        assertFalse(sdk.playPrevious(null));
        PlayTestHelp.settle();
        assertEquals(Status.PLAYING, pc.getStatus());
        assertEquals(0, pc.getCurrentIndex());
    }
}
