package cn.zenrevik.mod.mobilead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.config.ConfMgr;

/**
 * The ad configuration's brand entries, as the runner applies a cached configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfDownloadRunnerTest {

    @Test
    public void brandEntriesBecomeTheBrandSettingAndLabels() {
        String brands = "x;car,KW;a,new1,old1;b,new2,old2;c,d,e,f";
        CacheMgr.getInstance().cache("MOBILEAD_CACHE", 3600, 2, AdConfDownloadRunner.adUrl,
                ("<mobilead><brands>" + brands + "</brands></mobilead>").getBytes());
        new AdConfDownloadRunner().call();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(" car KW", ConfMgr.getStringValue("ad_conf", DigestUtils.digest(brands), ""));
        List<LabelInfoData> labels = MobileAdUtil.getInstance().getLabelInfos();
        assertEquals(2, labels.size());
        assertEquals("new1", labels.get(0).getNewToken());
        assertEquals("old2", labels.get(1).getOldToken());
    }
}
