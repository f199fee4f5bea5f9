# Links the files named in sources.txt into target/src (the set the build compiles), then makes
# the R classes and the resource APK with Debian's aapt, for the app and every package that reads an R.
set -e
T=target; L=../libs/target/aar; M=../src/main
rm -rf $T/src; mkdir -p $T/src $T/generated-sources/r $T/test-classes/com/android/tools
grep -v '^\s*\(#\|$\|!\)' sources.txt | while read -r p; do
  (cd $M/java && find "$p" -type f \( -name '*.kt' -o -name '*.java' \)) | while read -r f; do
    mkdir -p "$T/src/$(dirname "$f")"; ln -sf "$PWD/$M/java/$f" "$T/src/$f"
  done
done
sed -n 's/^!//p' sources.txt | while read -r p; do rm -f "$T/src/$p"; done
A=""; [ -d $M/assets ] && A="-A $M/assets"
RES="-S $M/res"; PKGS="a.tlib:com.tencent.qcloud.tim.uikit:com.tencent.qcloud.ugckit:com.tencent.liteav.demo.beauty"
for d in $L/*/; do
  if [ -d $d/res ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n "s/.*package=\"\([^\"]*\)\".*/\1/p" $d/AndroidManifest.xml | head -1); if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
done
aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml $RES $A -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PKGS
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zalsaza.video\n' "$PWD/$T/resources.ap_" "$PWD/$M/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
