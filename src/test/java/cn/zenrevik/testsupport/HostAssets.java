package cn.zenrevik.testsupport;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host's part for assets: Robolectric lists every file below an asset folder ("warm/skin.conf",
 * "warm/warm/cover.png"), where Android lists the folder's own entries ("warm"), as SkinMgr reads
 * them. Install with @Config(shadows = HostAssets.class).
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class HostAssets extends ShadowArscAssetManager14 {

    @Implementation(minSdk = 28)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<String>();
        for (String name : all) {
            int slash = name.indexOf('/');
            entries.add(slash < 0 ? name : name.substring(0, slash));
        }
        return entries.toArray(new String[0]);
    }
}
