package cn.zenrevik.mod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KwSettingMgrImpTest {

    @Test
    public void loadReadsTheSettingsFile() {
        KwSettingMgr mgr = KwSettingMgr.getInstance();
        mgr.load();
        // Values come from the shipped kuwoconf.json, not from the defaults passed here.
        assertEquals(3, mgr.getInt("isVerticalNumber", -1));
        assertTrue(mgr.getBoolean("showMv", false));
        assertEquals(-5, mgr.getInt("not_in_the_file", -5));
    }
}
