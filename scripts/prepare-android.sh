#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aar libraries, has aapt make R and the
# resource package from the app's res/ and the libraries' res/, writes Robolectric's
# test_config.properties, and makes the stand-in's TLS keystore for the app's hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools" "$T/aar-unpacked"

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res_args[@]}" ${extra:+--extra-packages "$extra"} -I "$FRAMEWORK" -F "$T/app.ap_"

base=$(pwd)
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$T/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.syvidor.adaniemployee
PROPS

if [ ! -f "$T/standin.p12" ]; then
  hosts="transitapi.example employee-transport.example transport-api.example cabs-api.example api.example"
  hosts="$hosts api.transport.example tripapi.example cabapi.example profileapi.example maps.googleapis.com"
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$T/standin.p12" -storepass changeit -keypass changeit -dname CN=standin \
    -ext "SAN=${san%,}" >/dev/null 2>&1
fi
