package cn.zenrevik.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IConfigMgrObserver;

@RunWith(RobolectricTestRunner.class)
public class ConfMgrTest {

    @Test
    public void valuesPersistAndReadAsAnyNumberType() {
        ConfMgr.setStringValue("appconfig", "server_host", "127.0.0.1:18080", false);
        // QualityUtils writes this key as an int; PlayManager reads it back as a long.
        ConfMgr.setIntValue("", "music_quality_when_play", 3, false);

        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("conf_appconfig", Context.MODE_PRIVATE).getString("server_host", null);
        assertEquals("127.0.0.1:18080", stored);
        assertEquals("127.0.0.1:18080", ConfMgr.getStringValue("appconfig", "server_host", ""));
        assertEquals(3L, ConfMgr.getLongValue("", "music_quality_when_play", 0L));
        assertEquals(7, ConfMgr.getIntValue("", "no_such_key", 7));
    }

    @Test
    public void onlyNotifyingSetsReachConfigObservers() {
        final List<String> changes = new ArrayList<String>();
        IConfigMgrObserver observer = new IConfigMgrObserver() {
            @Override
            public void IConfigMgrObserver_ItemChanged(String section, String key) {
                changes.add(section + "/" + key);
            }

            @Override
            public void IConfigMgrObserver_UpdateFinish(boolean success) {
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONF, observer);
        try {
            ConfMgr.setBooleanValue("", "key_set_full_screen", true, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(changes.isEmpty());

            ConfMgr.setBooleanValue("", "key_set_full_screen", false, true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[/key_set_full_screen]", changes.toString());
            assertEquals(false, ConfMgr.getBoolValue("", "key_set_full_screen", true));
        } finally {
            MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONF, observer);
        }
    }
}
