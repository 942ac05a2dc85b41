#!/usr/bin/env bash
# Generates R.java (the app's packages + every aar package with resources) and a binary resources apk
# with Debian's aapt, then points Robolectric at it via test_config.properties.
set -euo pipefail
base=$1; out=$base/target; aars=$out/aars; gen=$out/generated-sources/r
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$gen" "$aars"; mkdir -p "$gen"
# explode each aar (classes.jar, libs/, res/, R.txt, AndroidManifest.xml) with the JDK's jar tool
for s in main test; do
  for f in "$out/aar-files/$s"/*.aar; do
    [ -f "$f" ] || continue
    d="$aars/$s/$(basename "$f" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  done
done
# aapt 1 vs. resources written for aapt2/AGP: '<id name=x/>' shorthand, and framework attrs
# newer than the API-29 framework-res.apk (android:lStar, re-added to R by PatchR.java)
find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
# resources for API 30+ need a newer framework-res; layouts' forward @id references need @+id for aapt 1
find "$aars" -path '*/res/*' -type d -regex '.*-v3[0-9].*' -prune -exec rm -rf {} +
find "$aars" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
# aapt 1 has no <macro>: put each macro's value where it is referenced, then drop the macros
python3 - "$aars" <<'PY'
import pathlib, re, sys
files = [f for f in pathlib.Path(sys.argv[1]).glob('*/*/res/**/*.xml')]
macros = {}
for f in files:
    if f.parent.name.startswith('values'):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text()))
for f in files:
    t = f.read_text()
    if '@macro/' in t or '<macro ' in t:
        t = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], t)
        f.write_text(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t))
PY
res=(); pkgs=(app app.media com.fenvaro.video res)
for d in "$aars"/main/* "$aars"/test/*; do
  [ -d "$d" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$fw" -J "$gen" -F "$out/resources.ap_" \
  --min-sdk-version 24 --target-sdk-version 34 \
  --extra-packages "$extra"
java "$base/tools/PatchR.java" "$gen" ColorStateListItem:android_lStar=0x01010647
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=fenvaro.music.player
P
