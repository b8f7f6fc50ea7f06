package cn.zenrevik.mod.skin;

import android.text.TextUtils;

/**
 * Reads a pack's skin.conf: one "key=value" a line ("#" lines are comments); keys id, name,
 * version, type, vip (1 = VIP only), path, apk, folder, cover.
 */
public final class SkinParser {

    private SkinParser() {
    }

    /**
     * Null when the text names no id or path, or a number doesn't parse.
     */
    public static SkinPack parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SkinPack pack = new SkinPack();
        try {
            for (String raw : text.split("\r?\n")) {
                String line = raw.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if ("id".equals(key)) {
                    pack.setId(Long.parseLong(value));
                } else if ("name".equals(key)) {
                    pack.setName(value);
                } else if ("version".equals(key)) {
                    pack.setVersion(Integer.parseInt(value));
                } else if ("type".equals(key)) {
                    pack.setType(Integer.parseInt(value));
                } else if ("vip".equals(key)) {
                    pack.setVipOnly("1".equals(value));
                } else if ("path".equals(key)) {
                    pack.setPathName(value);
                } else if ("apk".equals(key)) {
                    pack.setApkName(value);
                } else if ("folder".equals(key)) {
                    pack.setFolderName(value);
                } else if ("cover".equals(key)) {
                    pack.setFileName(value);
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (pack.getId() <= 0 || TextUtils.isEmpty(pack.getPathName())) {
            return null;
        }
        return pack;
    }
}
