#!/usr/bin/env bash
# Build step: unpacks the AAR dependencies (classes onto the class path, resources for aapt),
# runs Debian's aapt over the app's and the libraries' resources and assets (resource apk + R for every
# package), and writes BuildConfig and Robolectric's test config.
# Usage: resources.sh <basedir> <target dir> <version code> <version name>
set -euo pipefail
base=$1; target=$2; versionCode=$3; versionName=$4
app=il.co.jaldaza.cemeterynavigation
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # <aar folder> <classes folder> [<aar folder to skip>]
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ -n "${3:-}" ] && [ -e "$3/$(basename "$aar")" ] && continue
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      # aapt v1 refuses a format on a redeclared android: attribute, and the <id> tag
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
          -e 's/<id name="([^"]*)"\/>/<item name="\1" type="id"\/>/g' {} +
      fi
    fi
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/aars-test" "$target/test-classes" "$target/aars"

resdirs=() packages=(il.co.jaldaza.mobile.utils)
assets="$target/assets"
rm -rf "$assets" && mkdir -p "$assets"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$assets/"; fi
  if [ -d "$dir/res" ]; then resdirs+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

gen="$target/generated-sources/aapt"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" -A "$assets" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

bc="$target/generated-sources/buildconfig/${app//.//}"
mkdir -p "$bc"
cat > "$bc/BuildConfig.java" <<JAVA
package $app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final boolean REVIEW = false;
    public static final int VERSION_CODE = $versionCode;
    public static final String VERSION_NAME = "$versionName";
}
JAVA

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app
PROPS
