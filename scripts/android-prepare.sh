#!/usr/bin/env bash
# Build step run by Maven (generate-sources), as android-prepare.sh BASEDIR BUILDDIR: unpacks the AARs that maven-dependency-plugin copied
# into BUILDDIR/aars, puts their classes on the class path (BUILDDIR/classes; the test AARs that
# Robolectric brings into BUILDDIR/test-classes), builds R and the resource package with Debian's
# aapt, and writes Robolectric's test_config.properties with absolute paths.
set -euo pipefail
base=$(cd "$1" && pwd)
t=$(mkdir -p "$2" && cd "$2" && pwd)
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=()
pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  dest=$t/classes
  case $name in androidx.test.*) dest=$t/test-classes ;; esac
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
  fi
  case $name in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.galbeno.newgolden_teacher_newdemo
PROPS
