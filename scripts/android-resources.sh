#!/usr/bin/env bash
# Unpacks the AAR libraries Maven copied into target/aars (and target/test-aars), puts their classes on the
# class path (target/classes, target/test-classes), and runs Debian's aapt over the app's and the libraries'
# resources to make R for com.dratavo.code, com.dratavo.home.myhair and every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" && mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android"
unpack() { # aar file, classes dir
  local d="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}
for a in "$T"/aars/*.aar; do [ -f "$a" ] && unpack "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do [ ! -f "$a" ] || [ -f "$T/aars/$(basename "$a")" ] || unpack "$a" "$T/test-classes"; done
res=(); pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt v1 reads neither <id name=".."/> nor format= on android: attributes inside declare-styleable
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# the libraries' assets too (threetenabp's TZDB.dat, libphonenumber's data), as the Android build merges them
for d in "$T"/aar/*/assets; do if [ -n "$(ls -A "$d")" ]; then assets+=(-A "$d"); fi; done
extra=$(IFS=:; echo "${pkgs[*]}:com.dratavo.home.myhair")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
