package cn.zenrevik.mod.playcontrol;

import static cn.zenrevik.testsupport.PlayTestHelp.SONG_MS;
import static cn.zenrevik.testsupport.PlayTestHelp.listOf;
import static cn.zenrevik.testsupport.PlayTestHelp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * The play-control jobs through ModMgr.getPlayControl(), with the service bound as the program
 * binds it; local songs, time moved by the test clock.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControlJobsTest {
    private final List<Music> songs = new ArrayList<Music>();
    private IPlayControl pc;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 4; i++) {
            songs.add(PlayTestHelp.localSong("song" + i, "singer"));
        }
        // the network state as App.appOnCreate reads it (PlayMusicHelper checks it)
        NetworkStateUtil.init();
        pc = PlayTestHelp.startPlaying();
    }

    @After
    public void tearDown() {
        PlayTestHelp.stopPlaying();
        NetworkStateUtil.release();
    }

    @Test
    public void playsASongAndAListFromAnIndexThenPausesAndContinues() {
        PlayMusicHelper.play(songs.get(3));
        settle();
        assertEquals(Status.PLAYING, pc.getStatus());
        assertEquals(songs.get(3), pc.getCurrentMusic());

        pc.play(listOf(songs), 1, 0);
        settle();
        assertEquals(Status.PLAYING, pc.getStatus());
        assertEquals(songs.get(1), pc.getNowPlayingMusic());
        assertEquals(1, pc.getCurrentIndex());

        pc.pause();
        settle();
        assertEquals(Status.PAUSE, pc.getStatus());
        pc.continuePlay();
        settle();
        assertEquals(Status.PLAYING, pc.getStatus());
    }

    @Test
    public void nextAndPreviousInEachModeAndTheModeIsSaved() {
        pc.play(listOf(songs), 3, 0);
        settle();
        for (int mode = 0; mode <= 2; mode++) {
            pc.setPlayMode(mode);
            pc.playNext();
            settle();
            assertEquals(0, pc.getCurrentIndex());
            pc.playPre();
            settle();
            assertEquals(3, pc.getCurrentIndex());
        }
        pc.setPlayMode(3);
        HashSet<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < songs.size(); i++) {
            pc.playNext();
            settle();
            seen.add(pc.getCurrentIndex());
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3)), seen);

        appNotify(new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_OnBackground();
            }
        });
        assertEquals(3L, ConfMgr.getLongValue("PlayControl", "PlayMode_v2", -1L));
    }

    @Test
    public void anEndedSongGoesOnAsTheModeSays() {
        pc.play(listOf(songs), 2, 0);
        settle();
        pc.setPlayMode(0);
        playToTheEnd();
        assertEquals(2, pc.getCurrentIndex());
        assertEquals(Status.PLAYING, pc.getStatus());

        pc.setPlayMode(2);
        playToTheEnd();
        assertEquals(3, pc.getCurrentIndex());
        playToTheEnd();
        assertEquals(0, pc.getCurrentIndex());

        pc.setPlayMode(3);
        playToTheEnd();
        assertEquals(Status.PLAYING, pc.getStatus());

        // in order: the last song ends on the first one, ready but not playing
        pc.setPlayMode(1);
        pc.play(pc.getNowPlayingList(), 3, 0);
        settle();
        playToTheEnd();
        assertEquals(0, pc.getCurrentIndex());
        assertNotEquals(Status.PLAYING, pc.getStatus());
    }

    @Test
    public void seekMovesThePositionAndProgressReachesTheObserver() {
        final List<int[]> progress = new ArrayList<int[]>();
        PlayControlObserver observer = new PlayControlObserver() {
            @Override
            public void IPlayControlObserver_Progress(int position, int total) {
                progress.add(new int[] { position, total });
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        try {
            pc.play(listOf(songs), 0, 0);
            settle();
            pc.seek(6000);
            settle();
            assertTrue(pc.getCurrentPos() >= 6000);
            advance(2000);
            int[] last = progress.get(progress.size() - 1);
            assertTrue(last[0] >= 7000);
            assertEquals(SONG_MS, last[1]);
        } finally {
            MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        }
    }

    @Test
    public void aNewPlayControlRestoresTheSavedListSongAndPosition() {
        pc.play(listOf(songs), 2, 0);
        settle();
        advance(4000);
        // the program's exit: the module is released (it saves) and the player stops
        pc.unregisterObservers();
        MainService.getPlayProxy().stop();
        settle();

        IPlayControl restored = startNewPlayControl();
        try {
            assertEquals(songs.get(2), restored.getCurrentMusic());
            assertEquals(2, restored.getCurrentIndex());
            assertEquals(songs.size(), restored.getNowPlayingList().size());
            assertTrue(restored.getCurrentPos() >= 4000);

            restored.continuePlay();
            settle();
            assertEquals(Status.PLAYING, restored.getStatus());
            assertTrue(restored.getCurrentPos() >= 4000);
        } finally {
            restored.unregisterObservers();
            pc.registerObservers();
        }
    }

    @Test
    public void aStartWhoseSavedListIsGoneStillSavesWhatPlaysNext() {
        // the list saved last time was deleted since
        pc.unregisterObservers();
        ConfMgr.setStringValue("PlayControl", "CurListName", "gone", false);
        IPlayControl restored = startNewPlayControl();
        try {
            restored.play(listOf(songs), 2, 0);
            settle();
            // the program's exit saves
            restored.unregisterObservers();
            assertEquals("list.temporary", ConfMgr.getStringValue("PlayControl", "CurListName", ""));
            assertEquals(2L, ConfMgr.getLongValue("PlayControl", "CurMusicPos", -1L));
        } finally {
            pc.registerObservers();
        }
    }

    @Test
    public void losingAudioFocusPausesAndRegainingItResumes() {
        pc.play(listOf(songs), 0, 0);
        settle();
        ShadowAudioManager audio = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        settle();
        assertEquals(Status.PAUSE, pc.getStatus());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        settle();
        assertEquals(Status.PLAYING, pc.getStatus());

        // a pause the user made stays when focus comes back
        pc.pause();
        settle();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        settle();
        assertEquals(Status.PAUSE, pc.getStatus());
    }

    @Test
    public void aPlayErrorReachesTheMainActivityObserverWithItsCode() throws Exception {
        final List<ErrorCode> failures = new ArrayList<ErrorCode>();
        PlayControlObserver observer = new PlayControlObserver() {
            @Override
            public void IPlayControlObserver_PlayFailed(ErrorCode code, boolean isCanTryNext) {
                failures.add(code);
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        try {
            Music gone = PlayTestHelp.localSong("gone", "singer");
            new File(gone.filePath).delete();
            pc.play(listOf(Arrays.asList(gone, songs.get(0))), 0, 0);
            settle();
            assertEquals(Arrays.asList(ErrorCode.FILENOTEXIST), failures);
            // the next song is taken after a failure
            assertEquals(songs.get(0), pc.getCurrentMusic());

            // a file the player can't read is tried again, then reported as a read error
            Music broken = PlayTestHelp.localSong("broken", "singer");
            ShadowMediaPlayer.addException(DataSource.toDataSource(broken.filePath), new IOException("unreadable"));
            failures.clear();
            pc.play(listOf(Arrays.asList(broken)), 0, 0);
            settle();
            assertEquals(Arrays.asList(ErrorCode.IO_ERROR), failures);
        } finally {
            MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, observer);
        }
    }

    @Test
    public void aRunThatEndsWhilePlayingIsRestoredAtTheNextStart() throws Exception {
        pc.setPlayMode(3);
        pc.play(listOf(songs), 1, 0);
        settle();
        advance(3000);
        Thread.sleep(1100); // the saves while playing come at most once a second
        advance(1000);
        // the car's power goes off with the app in front: no background, no release, no exit
        MainService.getPlayProxy().stop();
        settle();
        IPlayControl restored = startNewPlayControl();
        try {
            assertEquals(songs.get(1), restored.getCurrentMusic());
            assertEquals(songs.size(), restored.getNowPlayingList().size());
            assertEquals(3, restored.getPlayMode());
            assertTrue(restored.getCurrentPos() >= 3000);
        } finally {
            restored.unregisterObservers();
        }
    }

    /** The play control of a new start: it restores what was saved once the lists and the app are ready. */
    private static IPlayControl startNewPlayControl() {
        IPlayControl restored = new PlayControlImpl();
        restored.registerObservers();
        listNotify(new MessageManager.Caller<IListObserver>() {
            @Override
            public void call() {
                ob.IListObserver_initComplete();
            }
        });
        appNotify(new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_InitFinished();
            }
        });
        return restored;
    }

    private void playToTheEnd() {
        advance(SONG_MS - pc.getCurrentPos() + 500);
    }

    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        settle();
    }

    private static void appNotify(MessageManager.Caller<IAppObserver> caller) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, caller);
        settle();
    }

    private static void listNotify(MessageManager.Caller<IListObserver> caller) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, caller);
        settle();
    }
}
