#!/usr/bin/env bash
# Run by Maven (pom.xml, initialize phase) after maven-dependency-plugin copied the AARs to target/aar:
# unpacks each AAR's classes.jar into target/classes, as an APK carries its libraries' classes, and has
# Debian's aapt make R.java for the app and for each library that has resources (same ids for all),
# and target/resources.apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes generated-sources/r
res=() pkgs=()
for aar in aar/*.aar; do
    d=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d classes
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J generated-sources/r -F resources.apk
