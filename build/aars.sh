#!/usr/bin/env bash
# Unpacks the AAR libraries (Maven puts no AAR on a class path) and, for "main", compiles the
# resources with aapt: R for com.ralnoro.chalathi and each library package, and the resource APK.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
if [ "$1" = test ]; then src=$t/test-aars; out=$t/test-classes; else src=$t/aars; out=$t/classes; fi
mkdir -p "$out" "$t/aar"
for a in "$src"/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j" && rm -rf META-INF)
  done
done
[ "$1" = test ] && exit 0
res=() pkgs=()
rm -rf $t/assets; mkdir -p $t/assets $t/generated-sources/r
for a in "$src"/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A $t/assets \
  --custom-package com.ralnoro.chalathi --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
