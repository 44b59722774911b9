#!/usr/bin/env bash
# Unpacks the classes of the AARs that Maven copied to target/aar (main) and target/aar-test (tests),
# then has Debian's aapt make R.java and the resources apk from src/main/res and the AARs' res,
# and names that apk to Robolectric in com/android/tools/test_config.properties.
set -e
t=$PWD/target
res=(-S src/main/res)
for kind in aar aar-test; do
  out=$t/classes; [ $kind = aar-test ] && out=$t/test-classes
  mkdir -p "$out"
  for a in "$t/$kind"/*.aar; do
    d=${a%.aar}
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    [ $kind = aar ] && [ -d "$d/res" ] && res+=(-S "$d/res")
  done
done
mkdir -p "$t/generated-sources/r" "$t/assets" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/app.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.apk
android_merged_assets=$t/assets
android_custom_package=com.alrirel.multibiz.hotelmonitoring
END
