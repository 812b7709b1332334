#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: the classes.jar of the app's (target/aars) into
# target/classes, of Robolectric's (target/test-aars) into
# target/test-aar-classes, which surefire adds to the tests' classpath; the app's res/ go
# to Debian's aapt, which writes R for the app and for each library package, and the resources apk
# that Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
res=(-S src/main/res)
packages=()
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for aar in target/aars/*.aar target/test-aars/*.aar; do
  dir=${aar%.aar}
  classes=target/classes
  [[ $aar == target/test-aars/* ]] && classes=target/test-aar-classes
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $classes; fi
  if [ $classes = target/classes ]; then
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dralemex.fuzhi\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.apk" \
  > target/test-classes/com/android/tools/test_config.properties
