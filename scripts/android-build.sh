#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that copy-dependencies left in target/aar
# (their classes into target/classes, or target/test-classes for test scope) and makes R and
# target/resources.ap_ with Debian's aapt from src/main/res and the libraries' resources.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r

for scope in compile test; do
  [ -d "target/aar/$scope" ] || continue
  dest=target/classes
  [ "$scope" = test ] && dest=target/test-classes
  for aar in target/aar/$scope/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
  done
done

# The app's res first; of the libraries, dependents before what they depend on.
res=(-S src/main/res)
for lib in design appcompat-v7 recyclerview-v7 coordinatorlayout transition support-compat cardview-v7; do
  dir=$(ls -d "$out"/com.android.support.$lib-* | head -n 1)
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done

# Every library whose R.txt is not empty needs its own R class.
packages=()
for dir in "$out"/*/; do
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J target/generated-sources/r -F target/resources.ap_
