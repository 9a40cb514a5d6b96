#!/bin/sh
# Unpacks the AARs Maven copied to target/aar, then builds the resources with Debian's aapt2:
# the ids of the committed R.java are kept (stable ids), the app's R is written for
# cn.drabevex.android and again for every other R package the code imports. This aapt2 predates
# the manifest's <queries>, so its manifest checks only warn.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_R=src/main/java/cn/drabevex/dict/fanjianconvert/R.java
rm -rf $T/flat $T/generated-sources/r
mkdir -p $T/flat $T/classes $T/generated-sources/r $T/aar-x $T/test-classes/com/android/tools

packages=cn.drabevex.easyandroid
links=
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
        links="$links -R $T/flat/$name.zip"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
    fi
done

# stable ids: one line per field of R.java, in hex
awk '/static final class/ { type = $5 } type != "styleable" && /public static int [A-Za-z0-9_]+ = [0-9]+;/ { gsub(";", "", $6); print type, $4, $6 }' $APP_R |
    while read -r type name id; do
        printf 'cn.drabevex.dict.fanjianconvert:%s/%s = 0x%08x\n' "$type" "$name" "$id"
    done > $T/stable-ids.txt

assets=
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt2 compile --dir stubs/res -o $T/flat/stubs.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
    --warn-manifest-validation --auto-add-overlay --stable-ids $T/stable-ids.txt $links -R $T/flat/stubs.zip -R $T/flat/app.zip \
    $assets --java $T/generated-sources/r --custom-package cn.drabevex.android \
    --extra-packages "$packages"

base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$base/$T/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cn.drabevex.dict.fanjianconvert
EOF
