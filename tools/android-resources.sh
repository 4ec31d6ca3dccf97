#!/usr/bin/env bash
# Build helper: unpacks the AARs Maven copied to target/aars, compiles the app's and the
# libraries' resources with Debian's aapt into R.java and target/resources.ap_, gathers
# the libraries' classes into target/aar-classes and writes Robolectric's test_config.properties.
set -euo pipefail
base="$1"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/aar-classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"

res_dirs=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/aar-classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt 10 does not read these aapt2-era forms
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    case "$name" in
      material-*) res_dirs=("$dir/res" "${res_dirs[@]}") ;;
      *) res_dirs+=("$dir/res") ;;
    esac
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

args=()
for d in "${res_dirs[@]}"; do args+=(-S "$d"); done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=hu.miridex.milliomos
EOF
