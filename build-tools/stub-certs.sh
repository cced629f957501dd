#!/usr/bin/env bash
# Makes the stand-in servers' self-signed certificate (server.p12) and the trust store the app's JVM uses
# (truststore.p12) in $1, once. The certificate names every host of stubs/hosts.
set -euo pipefail
dir="$1"; hosts="$2"
[ -f "$dir/truststore.p12" ] && [ "$dir/truststore.p12" -nt "$hosts" ] && exit 0
mkdir -p "$dir"; rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.cer"
san="$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=$san" \
    -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$dir/server.cer" -keystore "$dir/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
