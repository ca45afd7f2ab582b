#!/usr/bin/env bash
# Build step run by pom.xml at generate-sources: unpacks the androidx AARs that Maven copied
# (Maven puts no AAR on a class path), puts their classes beside the app's, and runs Debian's aapt
# over the app's and the AARs' resources to make R for every package and the resource package
# that Robolectric reads (named in test_config.properties).
# Usage: android-res.sh AAR_DIR CLASSES TEST_CLASSES R_DIR RESOURCES_AP ANDROID_JAR
set -euo pipefail
aars=$1 classes=$2 testClasses=$3 rdir=$4 ap=$5 androidJar=$6
mkdir -p "$classes" "$testClasses" "$rdir"
res=() pkgs=()
for scope in main test; do
  out=$classes; [ "$scope" = test ] && out=$testClasses
  for aar in "$aars/$scope"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt 1 rejects <id name="x"/> in values files
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.savedstate.ktx's R stands in src/main/java
    [ -n "$pkg" ] && [ "$pkg" != androidx.savedstate.ktx ] && pkgs+=("$pkg")
  done
done
base=$(cd "$(dirname "$0")/.." && pwd)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$androidJar" -J "$rdir" -F "$ap"
mkdir -p "$testClasses/com/android/tools"
echo "android_resource_apk=$ap" > "$testClasses/com/android/tools/test_config.properties"
