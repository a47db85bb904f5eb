#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then makes R and the resource apk with Debian's aapt.
set -euo pipefail
unpack() { # $1 folder of .aar files, $2 folder to unpack them into
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$2/$(basename "$aar" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && jar xf "$aar"); }
  done
}
unpack "$AAR_FILES" "$AAR_DIR"
unpack "$TEST_AAR_FILES" "$TEST_AAR_DIR"
res=(-S "$BASEDIR/src/main/res")
packages=com.velbevel.activities:com.velbevel.bulbul:com.velbevel.smacx.login:com.velbevel.bulbultv
for dir in "$AAR_DIR"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
mkdir -p "$R_DIR"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -I "$ANDROID_JAR" "${res[@]}" \
  -A "$BASEDIR/src/main/assets" --extra-packages "$packages" \
  -J "$R_DIR" -F "$OUT_APK"
