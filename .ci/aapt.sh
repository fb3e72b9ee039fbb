#!/usr/bin/env bash
# Unpacks each AAR that Maven copied, puts its classes on the class path (target/classes)
# and links the app's and the AARs' resources with Debian's aapt into R and target/resources.ap_.
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=com.bridemex.radarbot.wearapp
for aar in "$T"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar"); }
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ]; then
    (cd "$T/classes" && jar xf "$OLDPWD/$d/classes.jar") && touch "$d/.unpacked"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/resources.ap_" --extra-packages "$pkgs"
