#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, packs the app's resources with aapt and compiles each R.
set -e
cd target
rm -rf aar-x gen && mkdir -p aar-x gen classes
S= P=
for a in aar/*.aar; do
  d=aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd classes && unzip -qo "../$d/classes.jar")
  [ -f "$d/res/values/values.xml" ] && sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
  [ -d "$d/res" ] && S="$S -S $d/res"
  P="$P $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -A ../src/main/assets -F resources.ap_ -J gen \
  --extra-packages "$(echo $P | tr ' ' '\n' | sort -u | paste -sd:)"
javac -nowarn -d classes $(find gen -name '*.java')
