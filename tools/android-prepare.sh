#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (after maven-dependency-plugin copied the AARs).
#  1. unzip each AAR; its classes.jar (+ libs/*.jar) is merged into target/classes (test-only AARs
#     into target/test-classes), because Maven puts no AAR on any class path;
#  2. aapt (v1, Debian) links app res + every AAR's res against API-29 framework-res.apk:
#     -> target/generated-sources/r/**/R.java (app R + one R per library package, --extra-packages)
#     -> target/resources.ap_ (binary resources + compiled manifest) for Robolectric;
#  3. writes com/android/tools/test_config.properties onto the test class path.
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build dir}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$GEN"
rm -rf "$TARGET/aars-x" "$GEN"/*
res_args=()
asset_args=()
pkgs=()
for scope in main test; do
  dest=$TARGET/classes; [ "$scope" = test ] && dest=$TARGET/test-classes
  for aar in "$TARGET/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$TARGET/aars-x/$scope/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # classes -> class path (overwrite: same class in two AARs would be a real conflict anyway)
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*'; done
    [ "$scope" = main ] || continue
    # resources: only AARs whose res/ has files
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
      # AAR values were written for aapt2; rewrite two aapt2-only idioms so aapt v1 accepts them:
      #  <id name="x"/>                                  -> <item type="id" name="x"/>
      #  <attr format="float" name="android:alpha"/>   -> <attr name="android:alpha"/> (no re-typing of framework attrs)
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
        s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
      #  android:x="@id/foo" before foo is declared (aapt2 allows forward refs) -> "@+id/foo"
      find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
      res_args+=(-S "$dir/res")
    fi
    if [ -d "$dir/assets" ] && [ -n "$(find "$dir/assets" -type f -print -quit)" ]; then
      asset_args+=(-A "$dir/assets")
    fi
    # an R class for every library that has symbols (R.txt non-empty): classes.jar omits them
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
done

[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS" "${asset_args[@]}")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -S "$APP_RES" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$APK" \
  --extra-packages "$extra"
set +x

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
# read by Robolectric's DefaultManifestFactory (4.18.1 reads only these three keys)
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=it.welvotor.tss
EOF
echo "android-prepare: $(ls "$TARGET/aars/main" | wc -l) main AARs, ${#pkgs[@]} library R packages, resources in $APK"
