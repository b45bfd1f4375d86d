#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# every AAR into target/aars/main (compile+runtime scope) and target/aars/all (all scopes).
#  - AAR classes.jar (+ libs/*.jar) of compile/runtime deps -> target/classes   (javac + surefire see them)
#  - AAR classes of test-only deps (androidx.test:monitor, ...) -> target/test-classes
#  - library manifests merged into the app manifest (tools/ManifestMerge.java) -> target/AndroidManifest.xml
#  - aapt (v1, Debian) over app res + every AAR res -> R.java for the app and every AAR package, target/app.ap_
#  - com/android/tools/test_config.properties for Robolectric (added as a test resource by the POM)
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="$BASE/target"
SRC_MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_RES="$BASE/src/main/res"
ASSETS="$BASE/src/main/assets"
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
MERGE_MANIFESTS="${MERGE_MANIFESTS:-1}"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

GEN="$T/generated-sources/r"
CFG_DIR="$T/generated-test-resources/android/com/android/tools"
X="$T/aars/x"
rm -rf "$GEN" "$X"
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$CFG_DIR" "$X"
[ -d "$ASSETS" ] || ASSETS="$T/empty-assets"; mkdir -p "$ASSETS"

manifest_pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# forget classes extracted by the previous run (an AAR may have been removed or changed version)
for scope in classes test-classes; do
  lst="$T/aar-extracted-$scope.lst"
  if [ -f "$lst" ]; then (cd "$T/$scope" && xargs -r -d '\n' rm -f < "$lst"); fi
  : > "$lst"
done

extract_classes() { # aar-dir scope(classes|test-classes)
  local d="$1" dest="$T/$2" j rc
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -Z1 "$j" | grep -v '/$' >> "$T/aar-extracted-$2.lst" || true
    unzip -qo "$j" -d "$dest"   # META-INF too: META-INF/services/* must reach the class path
  done
}

explode() { # aar -> prints dir
  local dir="$X/$(basename "$1" .aar)"
  mkdir -p "$dir"; unzip -qo "$1" -d "$dir"; echo "$dir"
}

RES_ARGS=(); PKGS=(); LIB_MANIFESTS=()
declare -A MAIN=()
for aar in "$T"/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  MAIN["$(basename "$aar")"]=1
  d="$(explode "$aar")"
  extract_classes "$d" classes
  if [ -f "$d/AndroidManifest.xml" ]; then
    LIB_MANIFESTS+=("$d/AndroidManifest.xml")
    pkg="$(manifest_pkg "$d/AndroidManifest.xml")"; [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 rejects the short form <id name="x"/> that newer AARs (savedstate 1.1+, activity 1.2+) use
    { grep -rlZ --include='*.xml' '<id name=' "$d/res" || true; } | xargs -r -0 sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    RES_ARGS+=(-S "$d/res")
  fi
done
for aar in "$T"/aars/all/*.aar; do
  [ -f "$aar" ] || continue
  [ -n "${MAIN[$(basename "$aar")]:-}" ] && continue
  extract_classes "$(explode "$aar")" test-classes
done

MANIFEST="$T/AndroidManifest.xml"
if [ "$MERGE_MANIFESTS" = 1 ] && [ ${#LIB_MANIFESTS[@]} -gt 0 ]; then
  "$JAVA" "$BASE/tools/ManifestMerge.java" "$MANIFEST" "$SRC_MANIFEST" "${LIB_MANIFESTS[@]}"
else
  cp "$SRC_MANIFEST" "$MANIFEST"
fi

EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)")
fi

# first -S wins: the app's res overrides the libraries'
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${RES_ARGS[@]}" \
  -A "$ASSETS" \
  -J "$GEN" -F "$T/app.ap_" \
  "${EXTRA[@]}"

APP_PKG="$(manifest_pkg "$SRC_MANIFEST")"
cat > "$CFG_DIR/test_config.properties" <<CFG
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
CFG
echo "build-android.sh: $(( ${#RES_ARGS[@]} / 2 )) AAR res dirs, R.java for $APP_PKG + ${#PKGS[@]} AAR packages -> $T/app.ap_"
