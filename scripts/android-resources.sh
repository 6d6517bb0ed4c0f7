#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, resources beside
# them), then lets Debian's aapt make the R classes of the app and of every library, and the
# resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aars
mkdir -p target/classes target/generated-sources/r
res_args=()
# Libraries built on the old support library, rewritten to AndroidX before use.
jetify=(com.rengwuxian.materialedittext.library com.sothree.slidinguppanel.library com.klinkerapps.android-chips
  com.astuetz.pagerslidingtabstrip me.zhanghai.android.patternlock.library)
packages=(com.lanvilor com.lanvilor.app com.lanvilor.sdk.wrapper)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$aars/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    if [[ " ${jetify[*]} " == *" $name "* ]]; then
      java -cp "$JETIFIER_CP" scripts/Jetify.java "$aar" "$aars/$name.jetified"
      mv "$aars/$name.jetified" "$aar"
    fi
    (cd "$dir" && jar xf "../$name.aar")
    if [ -f "$dir/classes.jar" ]; then (cd target/classes && jar xf "../../$dir/classes.jar"); fi
    # aapt 1 rejects <id name="x"/> in values: write it as an item.
    for f in "$dir"/res/values*/*.xml; do
      [ -f "$f" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$f"
    done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
