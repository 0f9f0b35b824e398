#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) right after maven-dependency-plugin
# copied every AAR: runtime-classpath ones to target/aars/*.aar, test-only ones to target/test-aars/*.aar.
#  0. copies src/main/java, less the files named in not-built.txt, to target/app-src: the sources
#     that kotlinc and javac compile;
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes (test AARs: target/test-classes),
#     so javac, kotlinc and surefire all see the library classes (Maven puts no AAR on a class path);
#  2. compiles src/main/res plus every AAR's res/ with aapt (v1, Debian package `aapt`) against
#     Debian's framework-res.apk into target/android/resources.ap_ (the resource apk Robolectric loads),
#     and writes R.java for the app package and every library package into target/generated-sources/r.
# Needs: bash, unzip, aapt, android-framework-res (apt-get install aapt android-framework-res unzip).
set -euo pipefail
basedir=${1:?usage: android-prepare.sh BASEDIR}
cd "$basedir"
T=target
GEN=$T/generated-sources/r
OUT=$T/android
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$OUT" "$T/aar-unpacked" "$T/app-src" "$T/classes" "$T/test-classes"
mkdir -p "$T/app-src"
(cd src/main/java && find . \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) \
  | grep -vxF -f <(grep -v '^#' not-built.txt | sed '/^$/d; s#^src/main/java/##') \
  | (cd src/main/java && xargs cp --parents -t "$basedir/$T/app-src")
# stand-ins for outside SDKs that no registry serves
if [ -d stubs/java ]; then cp -r stubs/java/. "$T/app-src/"; fi
mkdir -p "$GEN" "$OUT" "$T/classes" "$T/test-classes" "$T/aar-unpacked"

# unpack_aar AAR CLASSES_DIR: classes into CLASSES_DIR, the rest into target/aar-unpacked/NAME
unpack_aar() {
  local aar=$1 classes=$2 name d
  name=$(basename "$aar" .aar)
  d=$T/aar-unpacked/$name
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
  done
  # aapt1 reads the resources of aapt2-era AARs after three rewrites:
  #  values: <id name="x"/>                        -> <item type="id" name="x"/>
  #  values: <attr format="..." name="android:x"/> -> <attr name="android:x"/> (no re-typing of framework attrs)
  #  other xml (layouts...): "@id/x" -> "@+id/x"     (aapt1 rejects an id used before its @+id)
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*/*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
}

res_args=()
pkgs=()
shopt -s nullglob
for aar in "$T"/test-aars/*.aar; do unpack_aar "$aar" "$T/test-classes"; done
for aar in "$T"/aars/*.aar; do
  unpack_aar "$aar" "$T/classes"
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # library code reads its own R class (e.g. androidx.appcompat.R$styleable): generate one for
  # every library that has resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
done

app_res=()
if [ -d src/main/res ]; then app_res=(-S src/main/res); fi
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  "${app_res[@]}" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"

# Library code reads its own R class (getstatic androidx/appcompat/R$attr.actionBarSize ...).
# Instead of a full copy of R per library (aapt --extra-packages), each library package gets an R
# whose nested classes extend the app's: the JVM resolves a static field through superclasses.
app_r=$GEN/${app_pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$app_r"
nested=$(sed -n 's/^    public static class \([A-Za-z0-9_]*\) {.*/\1/p' "$app_r")
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$pkg" = "$app_pkg" ] && continue
  f=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$f")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $nested; do echo "    public static final class $c extends $app_pkg.R.$c {}"; done
    echo "}"
  } > "$f"
done
echo "android-prepare: $(( ${#res_args[@]} / 2 )) AAR res folders linked, R classes for $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library packages"
