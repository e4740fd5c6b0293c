#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks each AAR that Maven copied to AAR_DIR, puts their
# classes on the class path by unzipping each classes.jar into CLASSES, and, unless "classes-only" is given, runs
# Debian's aapt over src/main (manifest, res, assets) and the AARs' res to make R (for the app and
# every AAR package) and target/resources.ap_, the resource package Robolectric loads.
set -euo pipefail
AAR_DIR=$1 CLASSES=$2 MODE=${3:-all}
mkdir -p "$CLASSES"
for file in "$AAR_DIR"/*.aar; do
    rm -rf "${file%.aar}" && unzip -qo "$file" -d "${file%.aar}"
done
for aar in "$AAR_DIR"/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$CLASSES"
done
[ "$MODE" = classes-only ] && exit 0

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=target/generated-sources/r
LIBRES=target/aar-res
rm -rf "$GEN" "$LIBRES" && mkdir -p "$GEN" "$LIBRES"
args=() packages=()
for aar in "$AAR_DIR"/*/; do
    name=$(basename "$aar")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        cp -r "$aar/res" "$LIBRES/$name"
        args+=(-S "$LIBRES/$name")
    fi
done
# aapt v0.2 predates API 31's android:lStar, which androidx core declares once, and reads an id
# only in its <item type="id"> form.
grep -rl 'android:lStar' "$LIBRES" | xargs -r sed -i '/<attr name="android:lStar"\/>/d'
grep -rl '<id name=' "$LIBRES" | xargs -r sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g'
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -0 json --auto-add-overlay --extra-packages "$extra" -J "$GEN" \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -F target/resources.ap_
