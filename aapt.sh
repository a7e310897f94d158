#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes), fixes their res
# for Debian's aapt v1, and runs aapt: the libraries' R sources to target/generated-sources/r
# (the app's own R and androidx.fragment's are committed), the resources to target/resources.ap_.
set -e
cd target
rm -rf aar-res generated-sources/r
mkdir -p aar-res generated-sources/r classes
res= pkgs=
for aar in aar/*.aar; do
    dir=aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$pkg" = androidx.fragment ] || pkgs="$pkgs${pkgs:+:}$pkg"
    [ -d "$dir/res" ] || continue
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res="$res -S $dir/res"
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
rm generated-sources/r/com/b2b/contlog/R.java
