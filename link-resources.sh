#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, resources into one aapt run),
# makes R for the app and for the libraries that read their own R, and writes the
# test_config.properties that Robolectric's binary resource mode reads.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=${1:-target}
rm -rf $t/aar-unpacked $t/generated-sources/r
mkdir -p $t/aar-unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res_args=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  dest=$t/classes
  case "$name" in androidx.test*) dest=$t/test-classes ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.cardview:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.compat:android.support.transition:com.caldroid:com.github.clans.fab
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
PROPS
