#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources), run by exec-maven-plugin:
# unpacks the resolved AARs (classes onto the class path), compiles and links the resources
# with Debian's aapt2 against framework-res.apk, and writes the R classes and BuildConfig.
set -euo pipefail

: "${AAPT2:=/usr/bin/aapt2}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${APP_PACKAGE:?}" "${MANIFEST:?}" "${RES_DIR:?}" "${ASSETS_DIR:?}" "${OUT_DIR:?}" "${GEN_DIR:?}"
: "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${EXTRA_R_PACKAGES:=}" "${APPLICATION_ID:=$APP_PACKAGE}"
HERE="$(cd "$(dirname "$0")" && pwd)"

bash "$HERE/setup-debian.sh"

mkdir -p "$OUT_DIR/aars" "$OUT_DIR/app" "$GEN_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR"
split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
main_aars="$(split "$OUT_DIR/aars-main.txt")"
all_aars="$(split "$OUT_DIR/aars-all.txt")"

unpack_jars() { # $1 aar dir, $2 target classes dir
    local jar
    for jar in "$1/classes.jar" "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" >/dev/null
    done
    rm -f "$2/META-INF/MANIFEST.MF" "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}

res_args=()
lib_dirs=()
while read -r aar; do
    [ -n "$aar" ] || continue
    name="$(basename "$aar" .aar)-$(cksum < "$aar" | cut -d' ' -f1)"
    dir="$OUT_DIR/aars/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        touch "$dir/.unpacked"
    fi
    if grep -qxF "$aar" <<<"$main_aars"; then target="$CLASSES_DIR"; else target="$TEST_CLASSES_DIR"; fi
    if [ ! -f "$target/.aar-$name" ]; then unpack_jars "$dir" "$target"; touch "$target/.aar-$name"; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$dir/res.flata" ] || "$AAPT2" compile --dir "$dir/res" -o "$dir/res.flata"
        res_args=(-R "$dir/res.flata" "${res_args[@]}")   # reverse class path order
    fi
    lib_dirs+=("$dir")
done <<<"$all_aars"

rm -f "$OUT_DIR/app/res.flata"
if [ -d "$RES_DIR" ] && [ -n "$(ls -A "$RES_DIR")" ]; then
    "$AAPT2" compile --dir "$RES_DIR" -o "$OUT_DIR/app/res.flata"
    res_args+=(-R "$OUT_DIR/app/res.flata")
fi

cp "$MANIFEST" "$OUT_DIR/AndroidManifest.xml"
grep -q 'package="' "$OUT_DIR/AndroidManifest.xml" \
    || sed -i "0,/<manifest /s//<manifest package=\"$APP_PACKAGE\" /" "$OUT_DIR/AndroidManifest.xml"

assets=()
[ -d "$ASSETS_DIR" ] && assets=(-A "$ASSETS_DIR")
extra=()
[ -n "$EXTRA_R_PACKAGES" ] && extra=(--extra-packages "$EXTRA_R_PACKAGES")
rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR"
"$AAPT2" link -o "$OUT_DIR/resources.ap_" --manifest "$OUT_DIR/AndroidManifest.xml" \
    -I "$FRAMEWORK_RES" --auto-add-overlay --java "$GEN_DIR" --output-text-symbols "$OUT_DIR/R.txt" \
    "${extra[@]}" "${res_args[@]}" "${assets[@]}"

# R classes of the libraries: each AAR's own symbols, with the ids of the app's link
for dir in "${lib_dirs[@]}"; do
    [ -s "$dir/R.txt" ] || continue
    pkg="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] || continue
    pkg_dir="$GEN_DIR/$(tr . / <<<"$pkg")"
    mkdir -p "$pkg_dir"
    [ -f "$pkg_dir/R.java" ] || awk -v pkg="$pkg" -f "$HERE/gen-r.awk" "$OUT_DIR/R.txt" "$dir/R.txt" > "$pkg_dir/R.java"
done

app_dir="$GEN_DIR/$(tr . / <<<"$APP_PACKAGE")"
mkdir -p "$app_dir"
cat > "$app_dir/BuildConfig.java" <<JAVA
package $APP_PACKAGE;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APPLICATION_ID";
  public static final String BUILD_TYPE = "debug";
}
JAVA
