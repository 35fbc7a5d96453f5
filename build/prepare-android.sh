#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied, makes R with Debian's aapt and writes the
# Robolectric test config. Called by pom.xml in generate-sources and process-test-classes.
#   build/prepare-android.sh main   # AAR classes -> target/classes, R sources, resource APK
#   build/prepare-android.sh test   # test-only AAR classes -> target/test-classes, test_config
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar dir -> classes into $2
    local aar=$1 into=$2 dir=$T/aar/$(basename "$1" .aar)
    rm -rf "$dir"; mkdir -p "$dir" "$into"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$into" -x "META-INF/*" 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$into"; done
    true
}

if [ "$1" = main ]; then
    res=() pkgs=()
    for aar in $T/aars/main/*.aar; do
        unpack "$aar" $T/classes
        dir=$T/aar/$(basename "$aar" .aar)
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 does not read three aapt2-era forms; rewrite them in the unpacked copy.
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
                -e 's#"@id/#"@+id/#g' {} +
            res+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
    mkdir -p $T/generated-sources/r
    extra=$(IFS=:; echo "${pkgs[*]}")
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
        -S src/main/res "${res[@]}" --extra-packages "$extra" \
        -J $T/generated-sources/r -F $T/resources.ap_
else
    for aar in $T/aars/test/*.aar; do
        [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
    done
    mkdir -p $T/test-classes/com/android/tools
    cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valmerel.videodownloader
CONF
fi
