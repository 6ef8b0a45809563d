#!/usr/bin/env bash
# AAR 의 classes.jar 를 target/classes 에 풀고, 앱과 AAR 의 리소스로 aapt 가 R 과 resources.ap_ 를 만든다.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-res
RES=() PKGS=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [[ $name != support-* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
mkdir -p $T/test-classes
for aar in $T/aars-test/*.aar; do
    [ -f "$aar" ] && unzip -p "$aar" classes.jar > $T/aar-res/test.jar && unzip -qo $T/aar-res/test.jar -d $T/test-classes
done
rm -rf $T/classes/module-info.class $T/test-classes/META-INF/MANIFEST.MF $T/classes/META-INF/MANIFEST.MF $T/classes/META-INF/versions
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
