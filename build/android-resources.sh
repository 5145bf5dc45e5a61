#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the
# class path, then compiles the app's resources with the libraries' ones through aapt (v1) into
# <build dir>/resources.ap_ and the library R classes.
# Usage: android-resources.sh <framework-res.apk> [build dir, default target]
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=$1
T=${2:-target}
mkdir -p $T/classes $T/test-classes $T/aar-res $T/r-tmp $T/generated-sources/r

extract() { # $1 = aar folder, $2 = class output folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local tmp=$T/aar-x/$(basename "$aar" .aar)
    rm -rf "$tmp" && mkdir -p "$tmp" && unzip -q -o "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
if [ ! -e $T/aar-x/.done ]; then
  extract $T/aar-files/main $T/classes
  extract $T/aar-files/test $T/test-classes
  touch $T/aar-x/.done
fi

# Library resources: API 29's framework lacks android:lStar, and aapt v1 wants ids as <item>.
RES_ARGS=() PACKAGES=()
for dir in $T/aar-x/*/; do
  name=$(basename "$dir")
  [ -e "$T/aar-files/main/$name.aar" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rm -rf "$T/aar-res/$name" && cp -r "$dir/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -name '*.xml' -exec sed -i -E \
      -e '/<(attr|item) name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$T/aar-res/$name")
  fi
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

rm -rf $T/r-tmp && mkdir -p $T/r-tmp
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${RES_ARGS[@]}" \
  -J $T/r-tmp -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"

# The project keeps its own R classes for these packages (src/main/java); drop aapt's copies.
for own in com/elrevan/coloryz com/elrevan/googleplay com/google/accompanist/drawablepainter \
           com/google/android/play/corecommon; do
  rm -f "$T/r-tmp/$own/R.java"
done
rm -rf $T/generated-sources/r && cp -r $T/r-tmp $T/generated-sources/r
