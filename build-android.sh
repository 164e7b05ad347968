#!/usr/bin/env bash
# Unpacks the AARs onto the class paths, makes R and the resource apk with aapt, and writes the
# hosts file that points the app's host names at the backend stand-in (127.0.0.1).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/generated-sources/r && mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
unpack() { # $1 aar dir, $2 classes dir
  for a in $t/$1/*.aar; do
    [ -e "$a" ] || continue
    [ "$1" = aar-test ] && [ -e "$t/aar/$(basename "$a")" ] && continue
    d=$t/aar-x/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/$2; done
    [ "$1" = aar ] || continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
}
unpack aar classes
unpack aar-test test-classes
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$extra"
www=$(grep -o 'http://www\.[a-z0-9.]*' src/main/java/com/quaremex/sharedpremium/FragmentViewFile.java | head -1)
echo "127.0.0.1 localhost $(hostname) filelist.example files.example api.example files-backend.example service.example ads.example ${www#http://}" > $t/hosts
