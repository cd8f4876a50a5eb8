#!/usr/bin/env bash
# Compiles src/main/res and the manifest with Debian's aapt into R.java (for the app's and every library's
# package) and the resource apk that Robolectric reads. Arg 1: the build directory.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"; libs="$target/aar-res"; gen="$target/generated-sources/r"
mkdir -p "$libs" "$gen" "$target/classes"
res_args=(-S "$base/src/main/res")
packages="app.default_app:com.dratelix.rollo:com.dratelix.uikit:com.dratelix.mostar:com.synnapps.carouselview:com.kaopiz.kprogresshud"
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$libs/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar" && unzip -qo classes.jar -d "$target/classes" -x 'META-INF/*')
  fi
  pkg="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  # The support library's resources are the androidx ones under older packages: its R comes from those.
  case "$pkg" in android.support.*|android.arch.*) ;; *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;; esac
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
mkdir -p "$target/manifest"
cp "$base/src/main/AndroidManifest.xml" "$target/manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/manifest/AndroidManifest.xml" "${res_args[@]}" \
  -A "$base/src/main/assets" --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_"
