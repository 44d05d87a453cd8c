#!/bin/bash
# Build step, run by Maven in generate-sources: unpacks the aar libraries that
# maven-dependency-plugin copied to target/aar, puts their classes in target/classes, and
# runs Debian's aapt over the app's and the libraries' resources. That writes every R class
# (the app's and each library's) and target/resources.ap_, the resource apk Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
S=(-S src/main/res)
P=()
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d $T/classes
    fi
    if [ -d "$d/res" ]; then
        # aapt 1 rejects <id name="x"/> in values files; the same entry as an item links.
        find "$d/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
        S+=(-S "$d/res")
    fi
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${P[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
