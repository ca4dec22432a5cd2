#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go into
# target/classes, their resources into one aapt run, which makes R for the app and for each
# library package in target/gen and packs target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/../../target"
mkdir -p gen classes
res="-S ../src/main/res"
packages=""
for aar in aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes -x 'META-INF/*'; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m -J gen -M ../src/main/AndroidManifest.xml $res -A ../src/main/assets \
    --auto-add-overlay --extra-packages "${packages#:}" \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
