#!/usr/bin/env bash
# Build step (maven-antrun-plugin, generate-sources): unpacks each AAR that maven-dependency-plugin
# copied to target/aar, puts its classes in target/classes, links its resources and src/main/res
# with Debian's aapt into R (com.welrelio, androidx.appcompat) and target/resources.ap_, and points
# Robolectric at the result.
set -euo pipefail
cd "$(dirname "$0")"
res=()
for aar in target/aar/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d target/classes || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --auto-add-overlay --extra-packages androidx.appcompat \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.welrelio\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" \
    > target/test-classes/com/android/tools/test_config.properties
