#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of the aar libraries on the classpath
# and compiles the resources with Debian's aapt into R classes and target/resources.ap_ (see ../shared/NOTES.md).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/unpacked" "$T/generated-sources/r"

# unzip each aar once; extract its classes into the given output folder
extract() { # $1 aar folder, $2 classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$T/unpacked/$name"
    [ -d "$dir" ] && continue
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
  rm -rf "$2/META-INF" "$2/module-info.class"
}
extract "$T/aars" "$T/classes"
extract "$T/test-aars" "$T/test-classes"

# aapt 1 reads neither <id name=.../> items, nor android: attrs redeclared with a format, nor a use of
# an id before its declaration: adjust the unpacked copies only
res_args=(-S src/main/res) packages=com.syrano.sdk:com.syrano.ws
for aar in "$T"/aars/*.aar; do
  dir="$T/unpacked/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] || continue
  if [ ! -f "$dir/.fixed" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    touch "$dir/.fixed"
  fi
  res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" \
  -A src/main/assets -J "$T/generated-sources/r" --extra-packages "$packages" \
  --output-text-symbols "$T" -F "$T/resources.ap_"
