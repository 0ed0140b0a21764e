#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml).
# Maven puts no AAR on a class path, so for each library AAR copied to target/aar/:
#  - its classes.jar and libs/*.jar are unpacked into target/classes (compile and test class paths);
#  - its res/ and the package of its manifest are handed to Debian's aapt, which links the app's manifest and
#    resources against framework-res (API 29) and writes R.java for the app and for each library package;
#  - its assets/ join the app's assets.
# Old support-library AARs (com.android.support, android.arch) give classes only: their res clash with androidx's.
# Robolectric finds the linked resources through target/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/assets" "$T/test-classes/com/android/tools"

if [ ! -f "$T/aar/.unpacked" ] || [ pom.xml -nt "$T/aar/.unpacked" ]; then
  for a in "$T"/aar/*.aar; do
    d="${a%.aar}"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$T/classes" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
    done
  done
  touch "$T/aar/.unpacked"
fi

res_args=(); pkgs=()
rm -rf "$T/assets"; mkdir -p "$T/assets"
for d in "$T"/aar/*/; do
  name=$(basename "$d")
  case "$name" in com.android.support.*|android.arch.*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
# The seed, kept as readable text in src/main/seed, becomes the APK assets that SyncSqliteActivity installs:
# databases/<name>.sql -> assets/databases/<name>.db; each folder sqlite_db/<name>/ -> assets/sqlite_db/<name>.zip.
if [ -d src/main/seed ]; then
  mkdir -p "$T/assets/databases" "$T/assets/sqlite_db"
  for s in src/main/seed/databases/*.sql; do
    [ -f "$s" ] && sqlite3 "$T/assets/databases/$(basename "${s%.sql}").db" < "$s"
  done
  for z in src/main/seed/sqlite_db/*/; do
    [ -d "$z" ] && (cd "$z" && zip -q -r -X "$T/assets/sqlite_db/$(basename "$z").zip" .)
  done
fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com\.torronia$' | paste -sd:)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A "$T/assets" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.torronia
PROPS
