#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven copies the AARs to target/aars but puts none on a class path:
# this unpacks each one, puts its classes.jar and libs/*.jar into target/classes, and runs aapt once over
# the app's res/ and every AAR's res/, which makes R for the app and for each AAR package and the
# resource table (target/resources.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p $out/classes $out/generated-sources/r $out/aar
res=()
pkgs=()
for aar in $out/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar/$name
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out/classes -x 'META-INF/*' 2>/dev/null
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  # androidx core and coordinatorlayout declare the attributes of their support twins in other
  # formats, which aapt refuses; their R.txt are identical, so the support res/ serves both.
  case $name in
    androidx.core.core|androidx.coordinatorlayout.coordinatorlayout) continue ;;
  esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J $out/generated-sources/r -F $out/resources.ap_
