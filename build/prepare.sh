#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/aar-classes (on the compile and
# test class paths), their res/ to target/aar-res after three rewrites that Debian's aapt v1 needs. Then aapt makes
# R for the app and for every AAR package, and the resource APK that Robolectric reads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
if [ ! -f "$T/aar-classes/.done" ]; then
    rm -rf "$T/aar-classes" "$T/aar-res" "$T/aar-tmp"
    mkdir -p "$T/aar-classes" "$T/aar-res"
    packages=()
    for aar in "$T"/aars/*.aar; do
        name=$(basename "$aar" .aar)
        tmp="$T/aar-tmp/$name"
        mkdir -p "$tmp"
        unzip -qo "$aar" -d "$tmp"
        for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$T/aar-classes" -x 'META-INF/*'
        done
        if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
            cp -r "$tmp/res" "$T/aar-res/$name"
            find "$T/aar-res/$name" -name '*.xml' -path '*/values*' -exec perl -pi -e \
                's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g; s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g' {} +
            find "$T/aar-res/$name" -name '*.xml' -path '*/layout*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
            packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$tmp/AndroidManifest.xml")")
        fi
    done
    rm -rf "$T/aar-tmp"
    args=()
    for d in "$T"/aar-res/*; do args+=(-S "$d"); done
    echo "${args[*]} --extra-packages $(IFS=:; echo "${packages[*]}")" > "$T/aapt-args"
    touch "$T/aar-classes/.done"
fi
# javac recompiles only changed sources, and R's ids are inlined: when R changes, everything is compiled again.
before=$( (md5sum < "$T"/generated-sources/r/com/dd/catablackcar/R.java) 2>/dev/null || true)
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/aar-classes/com/android/tools"
# shellcheck disable=SC2046
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(cat "$T/aapt-args") \
    -I "$FW" -J "$T/generated-sources/r" -F "$T/app.ap_"
[ "$before" = "$(md5sum < "$T"/generated-sources/r/com/dd/catablackcar/R.java)" ] || rm -rf "$T/classes" "$T/test-classes"
cat > "$T/aar-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dd.catablackcar
PROPS
