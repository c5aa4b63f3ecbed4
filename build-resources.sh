#!/usr/bin/env bash
# Unpacks the AARs into target/classes (the test AARs into target/test-classes), merges the assets and runs aapt: target/resources.ap_
# and the libraries' R classes (the app's R is src/main/java/com/fenbetro/gateway/R.java).
set -euo pipefail
cap=$1
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/assets $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/assets $t/generated-sources/r
res=()
packages=com.getcapacitor.android
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes -x 'META-INF/*' > /dev/null || [ $? -eq 11 ]; fi
  done
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3?
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="/<item type="id" name="/g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
  fi
done
mkdir -p $t/test-classes
for aar in $t/test-aars/*.aar; do
  [ -f $t/aars/$(basename "$aar") ] && continue
  unzip -p "$aar" classes.jar > $t/test.jar && unzip -qo $t/test.jar -d $t/test-classes -x 'META-INF/*' > /dev/null || [ $? -eq 11 ]
done
cp -r src/main/assets/. $t/assets/
cp "$cap/assets/native-bridge.js" $t/assets/
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$cap/res" "${res[@]}" \
  --extra-packages "$packages" -A $t/assets -J $t/generated-sources/r -F $t/resources.ap_ \
  > $t/aapt.log 2>&1 || { cat $t/aapt.log; exit 1; }
rm $t/generated-sources/r/com/fenbetro/gateway/R.java
grep -rl 'ColorStateListItem_lStar' $t/generated-sources/r | xargs -r sed -i \
  's/^\(\s*public static \(final \)\?int \)ColorStateListItem_lStar\(\s*=\s*[^;]*;\)/&\n\1ColorStateListItem_android_lStar\3/'
