/*
 * Loads integer settings from a JSON file and answers lookups by key, with a default from the
 * caller. Nothing is loaded until reload has been called, so every lookup returns its default
 * before then. reload runs loadConfig. loadConfig uses readConfigFile to pick the first existing
 * file from a fixed list of locations, falling back to a bundled asset. It then flattens the
 * file's sections into settingValues, which getInt, getBoolean and getInverseBoolean read.
 */
package cn.zenrevik.mod.settings;

import android.text.TextUtils;

import cn.zenrevik.kwmusiccap.App;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwSettingMgrImp extends KwSettingMgr {
    private List unusedList = new ArrayList();
    private List mainPageKeys = new ArrayList();
    private Map settingValues = new HashMap();

    /**
     * A read failure or an empty file leaves the maps unchanged, and only a document whose
     * "version" is 1 is used. Keys under "mainPage", "my" and "setting", and every other top-level
     * key except "version", go into one flat map. A name repeated across sections therefore keeps
     * whichever value is read last. Non-numeric values are stored as -100. Entries are merged into
     * the existing maps without clearing them first.
     */
    private void loadConfig() {
        JSONObject json;
        String configFileContents = null;
        try {
            configFileContents = readConfigFile();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(configFileContents)) {
            JSONObject config;
            try {
                config = new JSONObject(configFileContents);
            } catch (JSONException e2) {
                config = null;
            }
            if (config != null && config.optInt("version", -1) == 1) {
                Iterator keys = config.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (key.equals("mainPage")) {
                        JSONArray jsonArr = config.optJSONArray(key);
                        if (jsonArr != null) {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject section = jsonArr.optJSONObject(i);
                                // Only the first key returned by keys() is read from each array
                                // element, and it is kept in order in mainPageKeys. Any other keys
                                // in that element are ignored.
                                key = (String) section.keys().next();
                                int value = section.optInt(key, -100);
                                this.mainPageKeys.add(key);
                                this.settingValues.put(key, Integer.valueOf(value));
                            }
                        }
                    } else if (key.equals("my")) {
                        json = config.optJSONObject(key);
                        if (json != null) {
                            Iterator iterator = json.keys();
                            while (iterator.hasNext()) {
                                key = (String) iterator.next();
                                int value = json.optInt(key, -100);
                                this.settingValues.put(key, Integer.valueOf(value));
                            }
                        }
                    } else if (key.equals("setting")) {
                        json = config.optJSONObject(key);
                        if (json != null) {
                            Iterator iterator2 = json.keys();
                            while (iterator2.hasNext()) {
                                key = (String) iterator2.next();
                                int value = json.optInt(key, -100);
                                this.settingValues.put(key, Integer.valueOf(value));
                            }
                        }
                    } else if (!key.equals("version")) {
                        int value = config.optInt(key, -100);
                        this.settingValues.put(key, Integer.valueOf(value));
                    }
                }
            }
        }
    }

    /**
     * Locations are tried in this order: /system/etc, the filesystem root, /mnt/sdcard, then the
     * bundled asset. A missing asset makes open throw IOException, which loadConfig catches. An
     * empty file gives null, and the bytes are decoded with the platform default charset.
     */
    private String readConfigFile() throws IOException {
        File tempFile = new File("/kuwoconf.json");
        File kuwoconf1 = new File("/mnt/sdcard/kuwoconf.json");
        File kuwoconf2 = new File("/system/etc/kuwoconf.json");

        int read;
        byte[] arrayOfByte = new byte[1024];
        InputStream ins;
        if (kuwoconf2.exists()) {
            ins = new FileInputStream(kuwoconf2);
        } else if (tempFile.exists()) {
            ins = new FileInputStream(tempFile);
        } else if (kuwoconf1.exists()) {
            ins = new FileInputStream(kuwoconf1);
        } else {
            ins = App.getInstance().getResources().getAssets().open("kuwoconf.json");
        }
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        BufferedInputStream buffIn = new BufferedInputStream(ins);
        try {
            while ((read = buffIn.read(arrayOfByte)) != -1) {
                bytesOut.write(arrayOfByte, 0, read);
            }
        } finally {
            // Closing the buffered stream also closes the underlying file or asset stream.
            buffIn.close();
        }
        String jsonFile = null;
        if (bytesOut.size() > 0) {
            jsonFile = bytesOut.toString();
        }
        return jsonFile;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (this.settingValues.containsKey(key)) {
            return ((Integer) this.settingValues.get(key)).intValue();
        }
        return defaultValue;
    }

    /**
     * A stored 0 gives true, and any other stored value, including the -100 placeholder, gives
     * false. The default is used only when the key is absent.
     */
    @Override
    public boolean getInverseBoolean(String key, boolean defaultValue) {
        if (this.settingValues.containsKey(key)) {
            boolean z = false;
            if (((Integer) this.settingValues.get(key)).intValue() == 0) {
                z = true;
            }
            return z;
        } else {
            return defaultValue;
        }
    }

    @Override
    public void reload() {
        loadConfig();
    }

    /**
     * True only for a stored 1, so 2 or -100 gives false. The default applies only when the key
     * was never loaded.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (this.settingValues.containsKey(key)) {
            boolean z = false;
            if (((Integer) this.settingValues.get(key)).intValue() == 1) {
                z = true;
            }
            return z;
        }
        return defaultValue;
    }

}
