#!/usr/bin/env bash
# Run by Maven before compiling: unpacks each aar that Maven copied to target/aars and puts its
# classes into target/classes, then one aapt run makes R for the app and every library package,
# and target/resources.ap_, the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
packages=()
for file in target/aars/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar" && unzip -q "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then (cd target/classes && jar xf "../../$aar/classes.jar"); fi
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
