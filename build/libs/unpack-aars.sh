#!/usr/bin/env bash
# Unpacks each AAR in $1/aar: classes.jar and libs/*.jar into $1/classes, res into $1/aar-res/<name>/res,
# the manifest beside it (aapt reads the package name from it). Of META-INF only the *.kotlin_module files are kept:
# kotlinc finds a library's top-level functions (androidx.core.os.bundleOf ...) through them.
set -euo pipefail
t=$1
mkdir -p "$t/classes" "$t/aar-res"
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aar-res/$name"
  [ -f "$d/.done2" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$t/classes" -x "META-INF/*" >/dev/null 2>&1 || [ $? -eq 11 ]
      unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$t/classes" >/dev/null 2>&1 || [ $? -eq 11 ]; fi
  done
  rm -rf "$d/classes.jar" "$d/libs" "$d/jni" "$d/assets"
  # aapt v1 reads no <id name="x"/> tags: write them as items
  if [ -d "$d/res" ]; then
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g'
  fi
  touch "$d/.done2"
done
