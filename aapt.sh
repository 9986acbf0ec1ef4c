#!/bin/bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes in target/classes, and links
# src/main/res with the libraries' res using Debian's aapt into R classes and target/app.ap_, which
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r"
aapt dump resources "$FRAMEWORK" | grep -o 'android:attr/[A-Za-z_0-9]*' | sort -u > "$T/framework-attrs"
res=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*.MF' 'META-INF/*.version' -d "$T/classes" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
    # The framework apk is API 29: folders for newer versions name attributes it lacks.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    # aapt is older than the libraries' aapt2 res: <id> tags become items, @macro/ references take
    # the macro's value, percent dimens become items, platform attributes in a styleable lose the format they restate, and ids
    # that a layout names before it defines them are declared where they are named. Platform
    # attributes newer than the framework apk are left out of styles, and become local attributes
    # in styleables so that the libraries' R fields (such as ColorStateListItem_android_lStar) stay.
    python3 - "$dir/res" "$T/framework-attrs" <<'PY'
import pathlib, re, sys
known = {line.strip().split("/")[1] for line in open(sys.argv[2])}
newer = lambda m: "" if m.group(1) not in known else m.group(0)
local = lambda m: m.group(0) if m.group(1) in known else f'<attr name="android_{m.group(1)}" format="{ANY}"/>'
ANY = "reference|string|integer|float|boolean|color|dimension"
files = list(pathlib.Path(sys.argv[1]).rglob("*.xml"))
macros = {}
for f in files:
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text()))
for f in files:
    text = f.read_text()
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<attr name="android:(\w+)"\s*/>', local, new)
    new = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', newer, new)
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
    if f.parent.name.startswith("layout"):
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        f.write_text(new)
PY
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
sed 's/\${applicationId}/com.veldania.ofiles/g' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$T/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${res[@]}" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/app.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.veldania.ofiles
EOF
