#!/usr/bin/env bash
# Gathers the sources that build/sources/*.txt name into target/src and makes the R classes with aapt v1:
# one run over the app's res and the androidx/material/gms libraries' res (R of the app's packages and of those
# libraries, plus resources.ap_ for Robolectric), and one for the old support-library family, whose attrs
# clash with androidx's (its R classes only).
set -euo pipefail
root=$(cd "$1" && pwd); t=$2; aarres=$3; launcher=${4:-false}; version=${5:-}; code=${6:-}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/src"; mkdir -p "$t/src" "$t/test-config/com/android/tools"

# 1. the sources: each list line is a file or folder under src/main/java or stubs
cat "$root"/build/sources/*.txt | sed 's/#.*//; s/[[:space:]]*$//' | { grep -v '^$' || true; } | sort -u > "$t/sources.txt"
while read -r p; do
  [ -e "$root/$p" ] || { echo "prepare.sh: listed but missing: $p" >&2; exit 1; }
  case "$p" in src/main/java|src/main/java/*) base=src/main/java ;; stubs|stubs/*) base=stubs ;; *) echo "bad path $p" >&2; exit 1 ;; esac
  rel=${p#$base}; rel=${rel#/}
  (cd "$root/$base" && find "${rel:-.}" -type f \( -name '*.java' -o -name '*.kt' \)) | while read -r f; do
    f=${f#./}; mkdir -p "$t/src/$(dirname "$f")"; cp "$root/$base/$f" "$t/src/$f"
  done
done < "$t/sources.txt"

# 2. the manifest, with the build's version; in launcher (set-top-box) mode its launcher activity also answers HOME,
# and src/launcher/res (R.bool.is_launcher true) comes before src/main/res
launcherres=()
sed "s|package=\"com.talnemex\">|package=\"com.talnemex\" android:versionCode=\"$code\" android:versionName=\"$version\">|" \
  "$root/src/main/AndroidManifest.xml" > "$t/AndroidManifest.xml"
if [ "$launcher" = true ]; then
  sed -i '/android.intent.category.LEANBACK_LAUNCHER/a\                <category android:name="android.intent.category.HOME" />\n                <category android:name="android.intent.category.DEFAULT" />' "$t/AndroidManifest.xml"
  launcherres=(-S "$root/src/launcher/res")
fi

# R classes
old=(); new=(); oldpk=(); newpk=()
for d in "$aarres"/*/; do
  [ -d "$d/res" ] || continue
  pk=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case "$(basename "$d")" in
    android.arch.*|com.android.support*|com.android.databinding*|uk.co.chrisjenx*|com.github.amlcurran*|com.lsjwzh*)
      old+=(-S "$d/res"); oldpk+=("$pk") ;;
    *) new+=(-S "$d/res"); newpk+=("$pk") ;;
  esac
done
apppk=com.talnemex.leanback:com.talnemex.lib:com.talnemex.baselib:com.talnemex.smartphone:com.talnemex.androidtv:com.talnemex.pininput:com.talnemex.libhud:com.talnemex.libmediaroute:com.talnemex.actionbarcompat:com.norvolin.tvlib:com.talnemex.adapters:com.talnemex.recommendations:com.talnemex.coroutineplayer:com.talnemex.billing:com.talnemex.libdial:com.talnemex.libtvmediaplayer:com.talnemex.libmediaroute.tv3:com.norvolin.tv.push
aapt package -f -m --auto-add-overlay -M "$t/AndroidManifest.xml" "${launcherres[@]}" -S "$root/src/main/res" "${new[@]}" -A "$root/src/main/assets" \
  -I "$FW" -J "$t/src" -F "$t/resources.ap_" --extra-packages "$apppk:$(IFS=:; echo "${newpk[*]}")" 2>&1 | { grep -v "nothing matches overlay" || true; }
mkdir -p "$t/old"; cat > "$t/old/AndroidManifest.xml" <<MF
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="${oldpk[0]}"/>
MF
aapt package -f -m --auto-add-overlay -M "$t/old/AndroidManifest.xml" "${old[@]}" -I "$FW" -J "$t/src" \
  --extra-packages "$(IFS=:; echo "${oldpk[*]:1}")"

# 3. where Robolectric finds the manifest and the linked resources
cat > "$t/test-config/com/android/tools/test_config.properties" <<PR
android_merged_manifest=$t/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.talnemex
PR
