package cn.zenrevik.mod.audioeffect;

import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.testsupport.PlayTestHelp;
import cn.zenrevik.ui.UiTestSupport;

/**
 * The equalizer presets file (ae_eq_2016.dat): written with the built-ins at the first start and
 * read back at the next; the effect type a run kept, given back at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEffectMgrImplTest {

    @Test
    public void theNextStartLoadsThePresetsFromTheFile() {
        AudioEffectMgrImpl first = new AudioEffectMgrImpl();
        first.initEqualizers();
        String saved = first.readEqualizerFile();
        first.saveEqualizerFile(saved.replace("流行", "流行(改)"));

        AudioEffectMgrImpl next = new AudioEffectMgrImpl();
        next.initEqualizers();
        next.saveEqualizers();
        assertTrue(next.readEqualizerFile().contains("流行(改)"));
    }

    @Test
    public void aStartWithTheBassEffectKeptPlaysItsFirstSongWithIt() throws Exception {
        // what the last run kept when 超重低音 was chosen (each test class runs in a process of its own)
        ConfMgr.setIntValue("audioeffect", "effecttype", 2, false);
        UiTestSupport.startMain();
        PlayTestHelp.startPlaying();
        try {
            PlayMusicHelper.play(PlayTestHelp.localSong("first", "x"));
            PlayTestHelp.settle();
            assertTrue(PlayTestHelp.effectOn("bassBoost"));
        } finally {
            UiTestSupport.closeMain();
            PlayTestHelp.stopPlaying();
        }
    }
}
