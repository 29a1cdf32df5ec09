#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the aars that Maven copied to target/aars,
# compiles the manifest and resources with Debian's aapt into R.java and a resources
# apk, and tells Robolectric where that apk and the manifest are.
set -euo pipefail
target=$1
work=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$work/$name"
    case $name in
        com.android.support.*)
            dest=$target/classes
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)")
            if [ -d "$work/$name/res" ]; then res+=(-S "$work/$name/res"); fi ;;
        *)
            dest=$target/test-classes ;;
    esac
    if [ -f "$work/$name/classes.jar" ]; then
        unzip -q -o "$work/$name/classes.jar" -d "$dest"
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_"
# The declared JPUSH_MESSAGE permission makes aapt write Manifest.java; the sources hold it already.
rm -f "$gen/brivivel/cn/com/woschool/Manifest.java"
# Robolectric reads the targetSdkVersion from the manifest file, not from the apk.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$target/test-classes/com/android/tools/test_config.properties"
