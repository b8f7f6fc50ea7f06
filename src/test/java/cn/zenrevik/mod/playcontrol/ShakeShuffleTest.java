package cn.zenrevik.mod.playcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * Shaking the device with its setting on (read as the play control starts) plays the next song.
 * The sensor stays registered until the play control goes away, so this is the one test that
 * turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeShuffleTest {

    @After
    public void tearDown() {
        PlayTestHelp.stopPlaying();
    }

    @Test
    public void aShakeGoesToTheNextSong() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ConfMgr.setBooleanValue("", "manual_sensor_enable", true, false);
        IPlayControl pc = PlayTestHelp.startPlaying();
        List<Music> songs = new ArrayList<Music>();
        songs.add(PlayTestHelp.localSong("a", "x"));
        songs.add(PlayTestHelp.localSong("b", "x"));
        PlayMusicHelper.playMusiclist(PlayTestHelp.listOf(songs), 0);
        PlayTestHelp.settle();

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // three swings of 10 in 150 ms each, after the first sample (which only sets the start)
        for (float value : new float[]{0f, 10f, 0f, 10f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{value, 0f, 0f}).build());
            // the sensor times samples by the wall clock
            Thread.sleep(150);
        }
        PlayTestHelp.settle();
        assertEquals(1, pc.getCurrentIndex());

        // the play control goes away, and with it the sensor
        pc.unregisterObservers();
        assertFalse(shadowOf(sensors).hasListener(ShakeShuffleSensor.getInstance()));
    }
}
