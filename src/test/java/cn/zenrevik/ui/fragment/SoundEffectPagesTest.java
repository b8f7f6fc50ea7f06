package cn.zenrevik.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.CarSoundEffectManager;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.service.KwIjkPlayer;
import cn.zenrevik.service.MainService;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * The sound-effect pages with a song playing: the effect grid and the car sound-effect page with
 * its detail editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectPagesTest {
    private FragmentActivity activity;
    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        PlayTestHelp.startPlaying();
        songs = new ArrayList<Music>();
        songs.add(PlayTestHelp.localSong("a", "x"));
        songs.add(PlayTestHelp.localSong("b", "x"));
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(songs), 0);
        PlayTestHelp.settle();
        ModMgr.getAudioEffectMgr().setEffectType(0); // the players' effect outlives a test
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        PlayTestHelp.stopPlaying();
    }

    @Test
    public void eachSoundEffectReachesThePlayerAndIsKept() throws Exception {
        RecyclerView grid = (RecyclerView) show(new SoundEffectSettingFragment()).findViewById(R.id.rv_content);
        for (int position = 0; position < 3; position++) {
            tap(grid, position);
            int effect = position + 1;
            assertEquals(effect, playerEffect());
            assertEquals(effect, ConfMgr.getIntValue("audioeffect", "effecttype", -1));
            assertEquals(effect, ConfMgr.getIntValue("appconfig", "key_sound_effect", -1));
        }
        tap(grid, 2); // the chosen one again: effects off
        assertEquals(0, playerEffect());
        assertEquals(0, ConfMgr.getIntValue("appconfig", "key_sound_effect", -1));
    }

    @Test
    public void anEffectChosenWhileNothingPlaysReachesTheNextSongsPlayer() throws Exception {
        RecyclerView grid = (RecyclerView) show(new SoundEffectSettingFragment()).findViewById(R.id.rv_content);
        MainService.getPlayProxy().stop();
        PlayTestHelp.settle();
        tap(grid, 0); // 3D环绕
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(songs), 1);
        PlayTestHelp.settle();
        assertTrue(PlayTestHelp.effectOn("virtualizer"));

        // the car effect (as switching it on does for a VIP user) reaches the next player with its parameters
        MainService.getPlayProxy().stop();
        PlayTestHelp.settle();
        Field kept = KwIjkPlayer.class.getDeclaredField("carParams");
        kept.setAccessible(true);
        Arrays.fill((int[]) kept.get(null), 0);
        CarSoundEffectManager.getInstance().openCarSoundEffect(activity, "audi", "奥迪", "audi_a4l", "奥迪_A4L.txt");
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(songs), 0);
        PlayTestHelp.settle();
        assertEquals(6, playerEffect());
        assertTrue(PlayTestHelp.effectOn("bassBoost"));
    }

    @Test
    public void carPresetsShowAndSwitchingOnIsForVipUsersOnly() throws Exception {
        View page = show(new CarEffectSettingFragment());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.car_effect_list);
        assertEquals(5, list.getAdapter().getItemCount()); // hot brands, then A, B, D, F
        ViewGroup hotModels = (ViewGroup) PlayTestHelp.row(list, 0).findViewById(R.id.ll_car_models);
        assertEquals("奥迪 A4L", ((TextView) hotModels.getChildAt(0)).getText().toString());

        hotModels.getChildAt(0).performClick();
        PlayTestHelp.settle();
        assertEquals("audi_a4l", ConfMgr.getStringValue("appconfig", "key_car_sound_effect_module_default", ""));
        assertEquals("A4L", ((TextView) page.findViewById(R.id.left_cur_efficlt_car_breand_name)).getText().toString());

        // not a VIP user: switching on only prompts
        page.findViewById(R.id.btn_open_or_close_curefficlt).performClick();
        PlayTestHelp.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(6, ConfMgr.getIntValue("appconfig", "key_sound_effect", 0));
        assertNotEquals(6, playerEffect());
    }

    @Test
    public void aCarPresetReachesThePlayerAndItsEditorSavesCancelsAndResets() throws Exception {
        ConfMgr.setStringValue("appconfig", "key_car_sound_effect_module_default", "audi_a4l", false);
        ConfMgr.setStringValue("appconfig", "key_car_sound_effect_file_default", "奥迪_A4L.txt", false);
        // what switching on does for a VIP user, with the choice kept
        CarSoundEffectManager.getInstance().openCarSoundEffect(activity, "audi", "奥迪", "audi_a4l", "奥迪_A4L.txt");
        PlayTestHelp.settle();
        assertEquals(6, playerEffect());
        assertEquals(6, ConfMgr.getIntValue("appconfig", "key_sound_effect", 0));

        CarEffectSettingDetailFragment editor = new CarEffectSettingDetailFragment();
        View page = show(editor);
        SeekBar bass = (SeekBar) page.findViewById(R.id.seek_bass_gain);
        assertEquals(240, bass.getProgress());
        bass.setProgress(500);
        editor.onStopTrackingTouch(bass);
        page.findViewById(R.id.btn_save).performClick();
        bass.setProgress(100);
        editor.onStopTrackingTouch(bass);
        page.findViewById(R.id.btn_cancel).performClick();
        assertEquals(240, bassGain());

        // opened again, the saved parameters apply; the preset button brings back the tuned ones
        CarSoundEffectManager.getInstance().openCarSoundEffect(activity, "audi", "奥迪", "audi_a4l", "奥迪_A4L.txt");
        assertEquals(500, bassGain());
        page.findViewById(R.id.btn_preset).performClick();
        assertEquals(240, bassGain());
    }

    private View show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PlayTestHelp.settle();
        return fragment.getView();
    }

    private static void tap(RecyclerView list, int position) {
        PlayTestHelp.row(list, position).performClick();
        PlayTestHelp.settle();
    }

    private static int bassGain() {
        return CarSoundEffectManager.getInstance().getCarBrand().getCarBrandModle().getEffxParams().bassGain;
    }

    /**
     * The effect the playing song's player has (the players keep it for the songs that follow).
     */
    private static int playerEffect() throws Exception {
        Field field = KwIjkPlayer.class.getDeclaredField("effectType");
        field.setAccessible(true);
        return field.getInt(null);
    }
}
