#!/usr/bin/env bash
# The Android part of the build that Maven has no plugin for, run in generate-sources:
# - unpacks the AARs that maven-dependency-plugin copied into target/aar and puts their classes into
#   target/classes (those under target/aar/test into target/test-classes);
# - compiles src/main/res with the AARs' resources through Debian's aapt, writing the R classes of the app,
#   of the chat library and of each AAR, and the resource package that Robolectric reads;
# - compiles src/main/proto (the chat core's protocol) through protoc into target/generated-sources/proto;
# - builds the stand-in of the native chat core, stubs/chat-api.c, into target/native/libchat-api.so.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
A=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res=()
packages=(com.prilano.imlibrary)
for aar in $A/*.aar $A/test/*.aar; do
  dir=${aar%.aar}
  classes=$T/classes
  [[ $aar == $A/test/* ]] && classes=$T/test-classes
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 does not know the <id name="x"/> tag of newer AARs.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    done
    touch "$dir/.done"
  fi
  if [[ $aar != $A/test/* ]] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" 2> >(grep -v 'nothing matches overlay file' >&2)

rm -rf $T/generated-sources/proto && mkdir -p $T/generated-sources/proto
protoc --proto_path=src/main/proto --java_out=$T/generated-sources/proto src/main/proto/*.proto

jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o $T/native/libchat-api.so stubs/chat-api.c

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.quanoria.game
PROPS
