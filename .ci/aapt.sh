#!/usr/bin/env bash
# Unpacks the AARs' classes and builds main.R and the resource apk with aapt (run from the pom).
set -euo pipefail
FRAMEWORK=$1
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
RES=(-S src/main/res)
PKGS=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && unzip -qo "../../../$aar"); }
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../aar-x/$(basename "$d")/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
for aar in $T/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  d=$T/aar-x/test-$(basename "$aar" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && unzip -qo "../../../$aar"); }
  [ -f "$d/classes.jar" ] && (cd $T/test-classes && unzip -qo "../aar-x/$(basename "$d")/classes.jar" -x 'META-INF/*')
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FRAMEWORK" \
  -J $T/generated-sources/r --custom-package main --extra-packages "$EXTRA" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=main
android_merged_assets=$PWD/src/main/assets
P
