package cn.zenrevik.mod.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.LyricsObserver;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * The playing song's lyrics and cover, fetched from the replacement server as the play control
 * starts the song; the lines are those of data/lyrics.tsv spread over the song.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsMgrImplTest {
    private StubServer server;
    private final List<LyricsDefine.DownloadStatus> told = new ArrayList<LyricsDefine.DownloadStatus>();
    private Bitmap toldCover;
    private final LyricsObserver observer = new LyricsObserver() {
        @Override
        public void IPlayControlObserver_CoverUpdate(LyricsDefine.DownloadStatus status, Bitmap bmp) {
            told.add(status);
            toldCover = bmp;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LYRICS, observer);
        ModMgr.getLyricsMgr(); // made at the program's start (ModMgr.init)
        PlayTestHelp.startPlaying();
    }

    @After
    public void tearDown() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LYRICS, observer);
        PlayTestHelp.stopPlaying();
        server.stop();
    }

    @Test
    public void thePlayingSongGetsItsLyricsLineAndCover() throws Exception {
        // a local file of a catalogue song: found by name and artist (1001, 215 s, 4 lines: every 51.25 s from 5 s)
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(Arrays.asList(PlayTestHelp.localSong("夏日来信", "林夏"))), 0);
        waitForAnswer();

        assertEquals(Arrays.asList(LyricsDefine.DownloadStatus.BEGIN, LyricsDefine.DownloadStatus.SUCCESS), told);
        assertNotNull(toldCover);
        ILyricsMgr lyrics = ModMgr.getLyricsMgr();
        assertEquals("夏日的信寄到窗前", lyrics.getLyricLine(6000, 0));
        assertEquals("字里行间都是蓝天", lyrics.getLyricLine(6000, 1));
        assertEquals("我们还在原地等待", lyrics.getLyricLine(200000, 0));
        assertEquals("", lyrics.getLyricLine(200000, 1));
    }

    @Test
    public void aSongTheServerDoesNotKnowFailsAndLeavesNoCover() throws Exception {
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(Arrays.asList(PlayTestHelp.localSong("无名之歌", "无名"))), 0);
        waitForAnswer();

        assertEquals(LyricsDefine.DownloadStatus.FAILED, told.get(told.size() - 1));
        assertNull(ModMgr.getLyricsMgr().getCoverBitmap());
        assertEquals("", ModMgr.getLyricsMgr().getLyricLine(6000, 0));
    }

    @Test
    public void wordTimesGiveHowFarTheLineIsSung() {
        ILyrics lyrics = LyricsMgrImpl.parse("[ar:林夏]\n[00:01.00]<0,400>ab<400,1000>cd\n[00:03.50]plain line\n");
        LyricsDefine.LyricsPlayInfo info = new LyricsDefine.LyricsPlayInfo();

        assertEquals("林夏", lyrics.getArtist());
        assertEquals(Arrays.asList("abcd", "plain line"), lyrics.getLines());
        assertEquals(Arrays.asList(1000, 3500), lyrics.getTimes());
        // 700 ms into the line: the second of two words half sung -> (50 + 100) / 2
        assertTrue(lyrics.updateProgress(1700, info));
        assertEquals(0, info.lineIndex);
        assertEquals(75, info.percent);
        assertTrue(lyrics.updateProgress(4000, info));
        assertEquals(1, info.lineIndex);
        assertFalse(lyrics.updateProgress(500, info));
        assertNull(LyricsMgrImpl.parse("[ti:no lines]"));
    }

    private void waitForAnswer() throws Exception {
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told.size() >= 2;
            }
        });
    }
}
