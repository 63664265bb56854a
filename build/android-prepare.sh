#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts Maven cannot do: unpacks the AARs that the
# dependency plugin copied, puts their classes on the class paths, and runs Debian's aapt to make
# R for the app and each library and the resources APK that Robolectric loads.
set -euo pipefail
base=$1
target=$2
aars=$target/aar-unpacked
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aar/*.aar "$target"/test-aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in */test-aar/*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
    jar=$dir/classes.jar
    if [[ $name != core-* ]] && [ "$(unzip -p "$jar" | grep -ac 'android/support/v[47]/')" != 0 ]; then
        # swipelayout still refers to the old support library: rewrite its jar to AndroidX.
        [ -s "$target/jetifier.cp" ] || mvn -q -f "$base/build/jetifier/pom.xml" dependency:build-classpath -Dmdep.outputFile="$target/jetifier.cp"
        java -cp "$(cat "$target/jetifier.cp")" "$base/build/Jetify.java" "$jar" "$dir/jetified.jar"
        jar=$dir/jetified.jar
    fi
    for j in "$jar" "$dir"/libs/*.jar; do
        [ -e "$j" ] && unzip -q -o "$j" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt1 does not read the short <id name="x"/> form.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -I "$target/platform" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fenlalor.client
PROPS
