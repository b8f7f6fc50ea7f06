package cn.zenrevik.mod.audioeffect;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The equalizer presets file (ae_eq_2016.dat): written with the built-ins at the first start and
 * read back at the next.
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
}
