#!/usr/bin/env bash
# Puts droid's AARs on the class path and builds its resources (Maven has no AAR support of its own).
# Usage: prepare-android.sh <basedir> <build dir> <list of excluded sources>
#  - every AAR in <build>/aars: classes.jar and libs/*.jar unpacked into <build>/classes,
#    res compiled with aapt2;
#  - src/main/res compiled and linked against Debian's framework-res.apk (API 29) into
#    <build>/resources.ap_, R generated for the app's packages and each library package with resources;
#  - app sources less the excluded ones copied to <build>/src (the compile's source root);
#  - com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=$1; out=$2; excluded=$3
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/aar" "$out/aapt" "$out/generated-sources/r" "$out/test-config/com/android/tools"
packages=ru.elretix.droid.auth:ru.elretix.droid.dashboard:ru.elretix.droid.reader:ru.elretix.droid.shared:ru.elretix.droid.unlimited_subscription
links=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$out/aapt/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$out/aapt/$name.zip"
        links+=(-R "$out/aapt/$name.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
rm -f "$out/aapt/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$out/aapt/app.zip"
rm -rf "$out/generated-sources/r"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" "${links[@]}" -R "$out/aapt/app.zip" \
    --auto-add-overlay --no-version-vectors --java "$out/generated-sources/r" --extra-packages "$packages" -o "$out/resources.ap_"
rm -rf "$out/src" && mkdir -p "$out/src"
(cd "$base/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' \
    | grep -vxF -f <(grep -v '^#' "$excluded" | sed '/^$/d') | tar -cf - -T - | tar -xf - -C "$out/src")
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=ru.elretix.droid
PROPS
