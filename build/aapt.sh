#!/bin/bash
# Unpacks the Android libraries (aar, apklib) and compiles all resources with aapt.
set -e
T=target; L=$T/android-libs; U=$T/unpacked
rm -rf $U $T/generated-sources/r $T/generated-sources/apklib; mkdir -p $U $T/classes $T/generated-sources/r $T/generated-sources/apklib
res=(-S src/main/res); pkgs=()
for f in $L/*.aar $L/*.apklib; do
  n=$(basename "$f"); d=$U/${n%.*}; mkdir -p $d; unzip -q -o "$f" -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  [ -d $d/src ] && cp -r $d/src/. $T/generated-sources/apklib/
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
