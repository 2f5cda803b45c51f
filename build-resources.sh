#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied into
# target/aars (classes into target/classes, test-only ones into target/test-classes), packages the
# app's resources with Debian's aapt into target/resources.ap_ and writes R.java, then tells
# Robolectric where the packaged resources are.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res_dirs=()
packages=()
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    scope=$(basename "$(dirname "$aar")")
    # The test copy holds the main AARs too; those are unpacked once, as main.
    if [ "$scope" = test ] && [ -f "$t/aars/main/$name.aar" ]; then continue; fi
    out="$t/aar/$name"
    unzip -qo "$aar" -d "$out"
    dest="$t/classes"
    [ "$scope" = test ] && dest="$t/test-classes"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        # Exit 11: the jar holds nothing but META-INF (support-v4 is only a bundle).
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ "$scope" = main ]; then
        [ -d "$out/res" ] && res_dirs+=(-S "$out/res")
        if [ -s "$out/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
        fi
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" \
    -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$base/$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.tools.bucket.lab.roundscreencorners
EOF
