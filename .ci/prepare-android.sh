#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the aars that copy-dependencies left in target/aars,
# puts their classes where kotlinc, javac and surefire see them, and runs Debian's aapt to make
# R (for com.bradenex.InformUs, com.bradenex.informus and each library) and the resource package
# that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/r
mkdir -p $T/aar $T/aar-classes $T/aar-test-classes $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=com.bradenex.informus
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar) d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case $n in androidx.test*) out=$T/aar-test-classes ;; *) out=$T/aar-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
rm -rf $T/aar-classes/META-INF $T/aar-test-classes/META-INF
cp -r $T/aar-classes/. $T/classes/
cp -r $T/aar-test-classes/. $T/test-classes/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bradenex.InformUs
PROPS
