#!/usr/bin/env bash
# Build step (Maven generate-sources): unpacks the AndroidX AARs' classes into target/classes and
# links the app's, the stand-ins' and the AARs' resources with Debian's aapt into R classes and
# target/resources.ap_ (read by Robolectric).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
classes=$target/classes
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$classes" "$target/aar-x" "$target/generated-sources/r"
res_args=()
packages=(com.android.wm.shell)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt does not take the <id name="…"/> shorthand
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$base/stubs/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package com.valdetra.launcher \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
