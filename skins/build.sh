#!/bin/sh
# Builds each skin pack's resource apk (skins/<name>) into src/main/assets/skin/<name>/skin.apk, where SkinMgr
# finds it next to the pack's skin.conf and preview folder. Run from the project root after changing a skin.
set -e
for dir in skins/*/; do
    name=$(basename "$dir")
    mkdir -p "src/main/assets/skin/$name"
    aapt package -f -M "$dir/AndroidManifest.xml" -S "$dir/res" \
        -I /usr/share/android-framework-res/framework-res.apk -F "src/main/assets/skin/$name/skin.apk"
done
