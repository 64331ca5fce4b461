#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the compile path and makes R and the resource
# package (target/resources.ap_) with Debian's aapt2; build/stable-ids.txt keeps the attribute
# numbers that jni/styleable/ResourceIds reads. Writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_zips=() pkgs=()
mkdir -p $T/res-zip
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -x "META-INF/MANIFEST.MF" -d $T/classes 2>/dev/null || true; }
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    z=$T/res-zip/$(basename "$d").zip
    [ -f "$z" ] || aapt2 compile --dir "$d/res" -o "$z"
    res_zips+=("$z")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric's own AAR dependencies (androidx.test) go on the test class path
for aar in $T/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > $T/test-aar.jar && { unzip -q -o $T/test-aar.jar -x "META-INF/MANIFEST.MF" -d $T/test-classes 2>/dev/null || true; }
done
rm -f $T/test-aar.jar
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 compile --dir src/main/res -o $T/res-zip/app.zip
# --warn-manifest-validation: this aapt2 does not know <queries>
aapt2 link --warn-manifest-validation --auto-add-overlay --java $T/generated-sources/r \
  --manifest src/main/AndroidManifest.xml --stable-ids build/stable-ids.txt \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -o $T/resources.ap_ "${res_zips[@]}" -R $T/res-zip/app.zip
root=$(pwd)
{
  echo "android_resource_apk=$root/$T/resources.ap_"
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.elrifen.home"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$root/src/main/assets"; fi
} > $T/test-classes/com/android/tools/test_config.properties
