#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: puts each AAR's classes on the class paths,
# links the app's and the AARs' resources with Debian's aapt into R.java and a resource package,
# and points Robolectric at that package through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_dirs=() packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  if [[ ! -d $dir ]]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    # aapt knows ids only in their long form.
    [[ -d $dir/res ]] && find "$dir/res" -name '*.xml' -path '*/values*' \
      -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
packages+=(com.selveno.bdviews)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" --auto-add-overlay \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

here=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_resources=$here/src/main/res
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$target/resources.ap_
android_custom_package=com.yk.bdrecruit
PROPS
