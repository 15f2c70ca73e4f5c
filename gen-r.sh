#!/bin/sh
# Unpacks every AAR that Maven copied to target/aar: its classes go into target/classes (on the
# compile and test class path), its res/ is handed to Debian's aapt, which writes R for the app
# and for the support packages that read their own R, and the resource table target/app.ap_.
set -e
out=target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-x"
res="-S src/main/res"
extra=""
for aar in "$out"/aar/*.aar; do
    dir="$out/aar-x/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out/classes"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if unzip -p "$dir/classes.jar" | grep -a -q "$(echo "$pkg" | tr . /)/R\\$"; then
            extra="$extra:$pkg"
        fi
    fi
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${extra#:}" -J "$out/generated-sources/r" -F "$out/app.ap_"
