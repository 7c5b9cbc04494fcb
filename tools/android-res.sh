#!/usr/bin/env bash
# Unpacks the library AARs that Maven copied (classes onto the class path) and runs Debian's aapt on
# the app's and the libraries' resources: R sources and the packaged resources that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    dir="$t/aar-unpacked/$(basename "$aar" .aar)"
    out="$t/classes"
    case "$aar" in */aar/test/*) out="$t/test-classes" ;; esac
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # unzip exits 11 where a jar has no META-INF to leave out
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; fi
        done
    fi
    if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.bumptech.glide
