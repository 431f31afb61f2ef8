#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven lists (classes into target/classes or target/test-classes,
# resources into target/aar/<n>) and runs Debian's aapt over the app's and the libraries' resources:
# it writes R for the app and for each library package whose classes use their own R, and the
# resource package that Robolectric loads.
set -euo pipefail
target="$1"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp"

res_args=(-S src/main/res)
packages=()
n=0
unpack() {
    local list="$1" classes="$2" aar dir pkg
    [ -f "$list" ] || return 0
    IFS=: read -r -a aars < "$list" || true
    for aar in "${aars[@]}"; do
        [ -n "$aar" ] || continue
        n=$((n + 1))
        dir="$target/aar/$n"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$classes"
        fi
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] \
            && [ "$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true)" -gt 0 ]; then
            packages+=("$pkg")
        fi
    done
}
unpack "$target/aar-compile.txt" "$target/classes"
unpack "$target/aar-test.txt" "$target/test-classes"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I "$framework" \
    "${res_args[@]}" -A src/main/assets ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$target/calcvault-resources.apk"
