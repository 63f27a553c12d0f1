#!/usr/bin/env bash
# Unpacks each AAR (its classes for javac and surefire, its res/ for aapt), then makes R for the
# project's packages and the resource APK that Robolectric reads. Run by Maven at generate-sources.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/classes/com/android/tools
res=(-S src/main/res)
pkgs=com.kc.call01:com.kc.chatrecord:com.kc.clouddesk:com.kc.common:com.kc.contact:com.kc.miniweb:com.kc.sms
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qq -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -x 'META-INF/*' -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' -d $t/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J $t/generated-sources/r --extra-packages "$pkgs" -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > $t/classes/com/android/tools/test_config.properties
