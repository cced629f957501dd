#!/usr/bin/env bash
# Installs the Debian packages the build calls (aapt2, framework-res.apk, unzip, gcc) when missing.
set -euo pipefail
[ "${ANDROID_AUTO_INSTALL:-1}" = 1 ] || exit 0
missing=()
[ -x /usr/bin/aapt2 ] || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
command -v unzip >/dev/null || missing+=(unzip)
command -v gcc >/dev/null || missing+=(gcc)
[ ${#missing[@]} -eq 0 ] && exit 0
sudo=""; [ "$(id -u)" = 0 ] || sudo="sudo"
log="$(mktemp)"
if ! { $sudo apt-get update && $sudo apt-get install -y "${missing[@]}"; } >"$log" 2>&1; then
    cat "$log" >&2; exit 1
fi
rm -f "$log"
