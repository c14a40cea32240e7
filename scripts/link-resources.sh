#!/usr/bin/env bash
# Puts the unpacked AARs' classes onto the class path and links the app's resources with theirs (aapt2),
# writing target/app.ap_ (read by Robolectric) and the R sources of the app and of every package whose R
# the code imports. Usage: link-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
compiled=$target/res-compiled
mkdir -p "$compiled" "$target/classes" "$target/generated-sources/r"
# Packages whose R the code imports but that have no committed R class.
packages=(com.selveno.bdarticles com.selveno.bdlive com.selveno.bdviews com.selveno.bdbase com.selveno.bdreport com.selveno.bdplayer
          com.selveno.tools com.yk.bdrecruit)
libraries=()
for file in "$target"/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar=$target/aars/$name/
  if [ ! -f "$target/classes/.unpacked-$name" ]; then
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    touch "$target/classes/.unpacked-$name"
  fi
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    [ -f "$compiled/$name.zip" ] || aapt2 compile --dir "$aar"res -o "$compiled/$name.zip"
    libraries+=(-R "$compiled/$name.zip")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
done
rm -f "$compiled/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$compiled/app.zip"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -o "$target/app.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  "${libraries[@]}" -R "$compiled/app.zip" "${assets[@]}" --auto-add-overlay \
  --java "$target/generated-sources/r" --stable-ids "$base/src/main/res-stable-ids.txt" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# Robolectric's androidx.test monitor (an AAR) goes onto the test class path.
monitor=$target/test-aars/monitor-classes.jar
[ -f "$monitor" ] || unzip -p "$target"/test-aars/monitor-*.aar classes.jar > "$monitor"
