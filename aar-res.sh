#!/usr/bin/env bash
# Make AAR dependencies usable in a plain Maven build:
#  - unpack every AAR (transitively; lists written by maven-dependency-plugin:build-classpath),
#  - put classes.jar (+ libs/*.jar) of compile/runtime AARs into target/classes and of test-only AARs
#    into target/test-classes (Maven already has both dirs on the right class paths),
#  - compile app + AAR resources with aapt (v1) into R.java (final ids) and a resource apk,
#  - write com/android/tools/test_config.properties so Robolectric uses that apk.
# Usage (from exec-maven-plugin, phase generate-sources):
#   aar-res.sh <basedir> <build dir> <local repo> <app package>
set -euo pipefail
BASE=$1 T=$2 REPO=$3 PKG=$4
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aar-res.sh: needs aapt and $FRAMEWORK (apt-get install aapt android-framework-res)" >&2; exit 1
fi

A=$T/aar                              # main.list / all.list live here
GEN=$T/generated-sources/aapt         # R.java files (added as a source root by build-helper)
TRES=$T/generated-test-resources/aapt # test_config.properties (added as a test resource dir)
APK=$T/resources.ap_
mkdir -p "$A/x"

# build-classpath writes one ':'-separated line with no final newline
{ tr ':' '\n' < "$A/main.list"; echo; } | sed '/^$/d' > "$A/main.txt"
{ tr ':' '\n' < "$A/all.list"; echo; } | sed '/^$/d' | grep -vxF -f "$A/main.txt" > "$A/test.txt" || true

# unpack dir of an AAR: groupId.artifactId from its local-repo path (artifactIds alone clash,
# e.g. android.arch.core:runtime and android.arch.lifecycle:runtime)
unpack() {
  local r=${1#"$REPO"/}; r=$(dirname "$(dirname "$r")"); local d=$A/x/${r//\//.}
  if [ ! -f "$d/.done" ] || [ "$1" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qq -o "$1" -d "$d"; touch "$d/.done"
  fi
  echo "$d"
}

# extract classes of the AARs in list $1 into class dir $2, unless already done for this exact list
extract() {
  local rec=$2/META-INF/aars.list d j
  if [ -f "$rec" ] && cmp -s "$rec" "$1"; then return; fi
  if [ -f "$rec" ]; then rm -rf "$2"; fi   # AAR set changed: drop old classes (javac recompiles the app)
  mkdir -p "$2/META-INF"
  while read -r aar; do
    d=$(unpack "$aar")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2"; fi
    done
  done < "$1"
  cp "$1" "$rec"
}
extract "$A/main.txt" "$T/classes"
extract "$A/test.txt" "$T/test-classes"

# resource dirs (dependents before dependencies, as resolved) and the packages that need an R class
RES=() PKGS=()
while read -r aar; do
  d=$(unpack "$aar")
  has_res=; if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then has_res=1; RES+=(-S "$d/res"); fi
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done < "$A/main.txt"

STAMP=$A/aapt.stamp
if [ ! -f "$STAMP" ] || [ ! -f "$APK" ] || [ -n "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$A/main.list" -newer "$STAMP" | head -1)" ]; then
  rm -rf "$GEN"; mkdir -p "$GEN"
  ASSETS=(); if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
  EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd:)   # two AARs may share a package
  set -x
  # first -S wins: app res, then AAR res; --auto-add-overlay lets later dirs add new resources;
  # no --non-constant-id, so ids are final constants (switch on R.id works)
  aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -I "$FRAMEWORK" \
    -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
    --extra-packages "$EXTRA" \
    -J "$GEN" -F "$APK"
  { set +x; } 2>/dev/null
  # the app keeps its own Manifest class (permission names); drop aapt's copy of it
  rm -f "$GEN/${PKG//.//}/Manifest.java"
  touch "$STAMP"
fi

mkdir -p "$TRES/com/android/tools"
{
  echo "android_resource_apk=$APK"
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_custom_package=$PKG"
  if [ -d "$BASE/src/main/assets" ]; then echo "android_merged_assets=$BASE/src/main/assets"; fi
} > "$TRES/com/android/tools/test_config.properties"
