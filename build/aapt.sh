#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/{main,test}, then links the app's resources with
# theirs through Debian's aapt: R classes into target/generated-sources/r, the resource package into
# target/aapt/resources.ap_ (which Robolectric loads).
set -euo pipefail
aar=target/aar
for f in "$aar"/main/*.aar "$aar"/test/*.aar; do
    d="${f%.aar}"
    [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "../$(basename "$f")")
done
res=() packages=()
for d in "$aar"/main/*/; do
    if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p target/generated-sources/r target/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/aapt/resources.ap_
