/*
 * Manages app skins. init registers a built-in default pack and reads each pack description under
 * the asset folder skin. It copies each pack's files into a local directory, then restores the
 * skin saved in ConfMgr. setCurrentSkin saves the choice and calls applySkinResources, which loads
 * the pack's archive into a separate Resources object and notifies skin observers. getColor2 and
 * getDrawable2 look up a host resource's entry name in those skin Resources, falling back to the
 * host value. init must run first, because it sets the context used for copying and creates
 * skinPacks.
 */
package cn.zenrevik.mod.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ISkinManagerObserver;
import cn.zenrevik.kwmusiccap.App;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkinMgr {
    private static final String TAG;
    private static SkinMgr instance;
    private Context context;
    private SkinPack currentPack = null;
    private SkinPack defaultPack;
    private List skinPacks;
    private String currentPackPath = null;
    private String skinPackageName;
    /**
     * This is null while the default skin is active, and the resource getters then return host
     * values.
     */
    private Resources skinResources;
    private boolean initialized = false;

    static {
        TAG = SkinMgr.class.getSimpleName();
        instance = new SkinMgr();
    }

    private SkinMgr() {
        this.context = null;
    }

    /**
     * Reads the whole stream into memory and parses it with SkinParser, decoding with the platform
     * default charset. The stream is closed on every path. An IOException is logged and gives
     * null; other throwables are rethrown after the stream is closed.
     */
    private SkinPack readSkinPack(InputStream in) {
        SkinPack pack = null;
        BufferedInputStream bin = null;
        try {
            bin = new BufferedInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            while (true) {
                int readBytes = bin.read(buf);
                if (readBytes == -1) {
                    break;
                }
                out.write(buf, 0, readBytes);
            }
            pack = SkinParser.parse(out.toString());
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e2) {
            LogMgr.e(TAG, "e:" + e2.fillInStackTrace());
            e2.fillInStackTrace();
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e3) {
                }
            }
        } catch (Throwable th) {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
        return pack;
    }

    public static SkinMgr getInstance() {
        return instance;
    }

    /**
     * If the asset folder is missing or cannot be listed, skinPacks holds only the default entry,
     * and a folder whose skin.conf cannot be opened is skipped. For example, folders holding ids 2
     * and 1 produce the list default, id 1, id 2.
     */
    private void loadAssetSkins(Context context) {
        String[] fileList = null;
        SkinPack pack = null;
        try {
            fileList = context.getResources().getAssets().list("skin");
        } catch (Exception e) {
        }
        if (fileList != null && fileList.length > 0) {
            // Pack id n goes to slot n-1, so ids are expected to be 1..number of folders. Slots no
            // pack fills are left out of skinPacks. An out-of-range id is logged, but that pack's
            // files are still prepared.
            SkinPack[] packs = new SkinPack[fileList.length];
            for (String file : fileList) {
                LogMgr.e(TAG, "path: " + file);
                try {
                    pack = readSkinPack(context.getAssets().open("skin/" + file + "/skin.conf"));
                } catch (IOException e2) {
                    e2.printStackTrace();
                    pack = null;
                }
                if (pack != null) {
                    try {
                        packs[((int) pack.getId()) - 1] = pack;
                    } catch (Exception e) {
                        LogMgr.e("skin", "init system skin faild" + e);
                    }
                    prepareSkinFiles(pack);
                }
            }
            for (SkinPack slot : packs) {
                if (slot != null) {
                    skinPacks.add(slot);
                }
            }
        }
    }

    /**
     * The local copy is reused only when its skin.conf gives the same version and both the apk and
     * the resource folder exist. A version change or any missing piece triggers
     * copySkinFromAssets. If opening the local skin.conf throws, the result stays false and
     * nothing is copied.
     */
    private boolean prepareSkinFiles(SkinPack skinPack) {
        boolean result = false;
        String skinPathName = skinPack.getPathName();
        String SkinFilePath = DirUtils.getDirectory(13) + skinPathName + "/";
        LogMgr.e(TAG, "skinPathName: " + skinPathName);
        // The deletion flag is one global preference. After the first successful delete of any
        // pack's directory, no other pack's directory is deleted, now or in later runs. A failed
        // delete leaves the flag unset for the next pack.
        if (DeviceUtils.VERSION_CODE_INT > DeviceUtils.VERSION_4000
                && !PrefsUtils.getBoolean(App.getInstance(), "skin_dirs_deleted_v4100", false)
                && KwFileUtils.deleteFile(SkinFilePath)) {
            PrefsUtils.setBoolean(App.getInstance(), "skin_dirs_deleted_v4100", true);
        }
        String apkPathName = skinPack.getApkName();
        File apkFile = new File(SkinFilePath, apkPathName);
        File confFile = new File(SkinFilePath, "skin.conf");
        String SkinFileFolder = SkinFilePath + skinPack.getFolderName();
        File SkinFileDir = new File(SkinFileFolder);
        if (!confFile.exists()) {
            result = copySkinFromAssets(skinPack);
        } else {
            try {
                SkinPack oldSkin = readSkinPack(new FileInputStream(confFile));
                if (oldSkin != null && oldSkin.getVersion() != skinPack.getVersion()) {
                    result = copySkinFromAssets(skinPack);
                } else if (apkFile.exists() && SkinFileDir.exists()) {
                    result = true;
                } else {
                    result = copySkinFromAssets(skinPack);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void initSkinHook(Context context) {
    }

    /**
     * Copies the apk first, then skin.conf, then each file of the resource folder, stopping at the
     * first failed write. skin.conf is deleted if any step fails, so an existing local skin.conf
     * means the last copy finished, which prepareSkinFiles relies on. This uses this.context,
     * which init sets before loadAssetSkins runs.
     */
    private boolean copySkinFromAssets(SkinPack skinPack) {
        boolean result = false;
        String skinPathName = skinPack.getPathName();
        String skinFilePath = DirUtils.getDirectory(13) + skinPathName + "/";
        String apkPathName = skinPack.getApkName();
        File apkFile = new File(skinFilePath, apkPathName);
        File confFile = new File(skinFilePath, "skin.conf");
        String skinFileFolder = skinFilePath + skinPack.getFolderName();
        File skinFileDir = new File(skinFileFolder);
        File skinFileDir1 = new File(skinFilePath);
        if (!skinFileDir1.exists()) {
            skinFileDir1.mkdir();
        }
        try {
            String assetSkinFilePath = "skin/" + skinPathName + "/";
            result = KwFileUtils.fileWrite(apkFile, context.getAssets().open(assetSkinFilePath + apkPathName), true);
            if (result) {
                result = KwFileUtils.fileWrite(confFile, context.getAssets().open(assetSkinFilePath + "skin.conf"), true);
            }
            if (result) {
                String assetSkinDirPath = assetSkinFilePath + skinPack.getFolderName();
                String[] filefromsd = context.getAssets().list(assetSkinDirPath);
                if (filefromsd != null && filefromsd.length > 0) {
                    // The old folder is removed only when the asset folder lists at least one
                    // file, so stale files do not mix with the new ones.
                    KwFileUtils.deleteFile(skinFileFolder);
                    skinFileDir.mkdir();
                    for (String fn : filefromsd) {
                        result = KwFileUtils.fileWrite(new File(skinFileFolder + "/" + fn), context.getAssets().open(assetSkinDirPath + "/" + fn), true);
                        if (!result) {
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogMgr.e(TAG, "e:" + e.fillInStackTrace());
            result = false;
        }
        if (!result) {
            confFile.delete();
        }
        return result;
    }

    /**
     * Type 1 marks the built-in default, which has no archive. Returning null here makes
     * applySkinResources drop the skin resources.
     */
    private String getSkinPathFor(SkinPack pack) {
        if (pack == null || pack.getType() == 1) {
            return null;
        }
        return DirUtils.getDirectory(13) + this.currentPack.getPathName() + "/" + this.currentPack.getApkName();
    }

    /**
     * Skin Resources are built with the host's display metrics and configuration, so qualifiers
     * resolve as they do in the app. Observers are notified both after loading and after clearing.
     */
    private void applySkinResources() {
        this.currentPackPath = getSkinPathFor(this.currentPack);
        if (!TextUtils.isEmpty(this.currentPackPath)) {
            // If the archive cannot be read, this returns early: the previous skinResources stay in
            // place and observers are not notified.
            PackageInfo packageInfo = this.context.getPackageManager().getPackageArchiveInfo(this.currentPackPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                return;
            }
            try {
                // load the skin apk's resources through the hidden addAssetPath method
                AssetManager assetManager = AssetManager.class.newInstance();
                // Any reflection failure returns early the same way, before the package name
                // changes.
                assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, this.currentPackPath);
                Resources superRes = getHostResources();
                this.skinResources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
                this.skinPackageName = packageInfo.packageName;
            } catch (InstantiationException e) {
                return;
            } catch (IllegalAccessException e2) {
                return;
            } catch (NoSuchMethodException e3) {
                return;
            } catch (InvocationTargetException e4) {
                return;
            }
        } else {
            this.skinResources = null;
        }
        // The notification is posted asynchronously, so observers run after this method returns.
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_SKINMANAGER, new MessageManager.Caller() {
            @Override
            public void call() {
                ((ISkinManagerObserver) ob).ISkinManagerOb_ChangeSkin();
            }
        });
    }

    private Resources getSkinResources() {
        return this.skinResources;
    }

    private Resources getHostResources() {
        return this.context.getResources();
    }

    /**
     * Works before init by taking the application context. The host color is read first, then the
     * same entry name is looked up as a color in the skin package. If the skin lacks it,
     * getIdentifier returns 0 and getColor throws NotFoundException, so the host color is kept.
     * For example, a host color title_text resolves to the skin's title_text when it exists.
     */
    public int getColor2(int id) {
        if (this.context == null) {
            this.context = App.getInstance().getApplicationContext();
        }
        int color = getHostResources().getColor(id);
        if (getSkinResources() != null) {
            String entryName = getHostResources().getResourceEntryName(id);
            int colorID = getSkinResources().getIdentifier(entryName, "color", this.skinPackageName);
            try {
                color = getSkinResources().getColor(colorID);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return color;
    }

    public SkinPack getCurrentSkin() {
        return this.currentPack;
    }

    /**
     * Packs are matched by path name against key_skin_path, and the marker DEFULAT_SKIN_PATH or an
     * empty value selects the default pack. If no pack matches, currentPack stays null and the
     * final applySkinResources clears the skin resources. That final call runs even right after
     * setCurrentSkin has applied the same pack.
     */
    public void init(Context context) {
        this.context = context;
        this.defaultPack = new SkinPack();
        this.defaultPack.setType(1);
        this.defaultPack.setName("默认皮肤");
        this.skinPacks = new ArrayList();
        this.skinPacks.add(0, this.defaultPack);
        loadAssetSkins(context);
        initSkinHook(context);
        this.initialized = true;
        String skinPath = ConfMgr.getStringValue("skin", "key_skin_path", TextUtils.isEmpty("".trim()) ? "DEFULAT_SKIN_PATH" : "");
        if (!"DEFULAT_SKIN_PATH".equals(skinPath) && !TextUtils.isEmpty(skinPath)) {
            Iterator it = this.skinPacks.iterator();
            while (true) {
                if (it.hasNext()) {
                    SkinPack skinPack = (SkinPack) it.next();
                    if (skinPath.equals(skinPack.getPathName())) {
                        setCurrentSkin(skinPack);
                        break;
                    }
                } else {
                    break;
                }
            }
        } else {
            setCurrentSkin(this.defaultPack);
        }
        applySkinResources();
    }

    /**
     * Does nothing when pack equals the current one. The default pack is saved as the
     * DEFULAT_SKIN_PATH marker and any other pack by path name, which init matches on the next
     * start. The return value is false on every path.
     */
    public boolean setCurrentSkin(SkinPack pack) {
        if (this.currentPack == null || !this.currentPack.equals(pack)) {
            this.currentPack = pack;
            if (pack.getType() == 1) {
                ConfMgr.setStringValue("skin", "key_skin_path", "DEFULAT_SKIN_PATH", false);
            } else {
                ConfMgr.setStringValue("skin", "key_skin_path", this.currentPack.getPathName(), false);
            }
            applySkinResources();
        }
        return false;
    }

    /**
     * Like getColor2, but on API levels below 22 it uses the one-argument getDrawable, and
     * otherwise the two-argument form with a null theme. Any failure in the skin lookup, including
     * a missing entry, falls back to the host drawable loaded above.
     */
    public Drawable getDrawable2(int id) {
        if (this.context == null) {
            this.context = App.getInstance().getApplicationContext();
        }
        Drawable drawable = getHostResources().getDrawable(id);
        if (getSkinResources() != null) {

            String entryName = getHostResources().getResourceEntryName(id);
            int drawableID = getSkinResources().getIdentifier(entryName, "drawable", this.skinPackageName);
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    return getSkinResources().getDrawable(drawableID);
                }
                return getSkinResources().getDrawable(drawableID, null);
            } catch (NoSuchMethodError e) {
            } catch (Exception e) {
            }
        }
        return drawable;
    }

    /**
     * Returns the internal list itself, with the default pack at index 0; it is null before init.
     */
    public List getSkinPacks() {
        return this.skinPacks;
    }
}
