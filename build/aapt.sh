#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, makes R for the app and for each library
# with Debian's aapt, and puts the libraries' classes where javac and the tests find them
# (the test-only AARs, from target/aar-test, go to target/test-classes).
set -e
framework_res=$1
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
for aar in $t/aar-test/*.aar; do
    unzip -qo "$aar" classes.jar -d $t/aar-x/test
    unzip -qo $t/aar-x/test/classes.jar -d $t/test-classes
done
res=()
packages=pl.droidsonroids.gif
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        res+=(-S "$d/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
rm -rf $t/classes/META-INF $t/test-classes/META-INF
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I "$framework_res" -F $t/resources.ap_ --extra-packages "$packages"
