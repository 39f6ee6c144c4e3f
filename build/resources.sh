#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar-files, puts their classes
# into target/classes, runs Debian's aapt over src/main/res and every AAR's res (R.java for the app and each
# library package, plus the resources apk), and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD/target
rm -rf "$base/aars" "$base/generated-sources/r"
mkdir -p "$base/aars" "$base/generated-sources/r" "$base/classes" "$base/test-classes/com/android/tools"
res_args=(-S src/main/res)
packages=(com.meldetro.countdown)
for aar in "$base"/aar-files/*.aar; do
  dir=$base/aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$base/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$base/classes" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$base/generated-sources/r" -F "$base/resources.ap_"
cat > "$base/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.sgzjl.asd
PROPS
