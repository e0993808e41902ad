#!/bin/sh
# Stand-in for the MiteFen app's API server, written for local runs and tests: makes its TLS files.
# Makes, when missing, under <project>/target/stub-tls/ (password "changeit"):
#   keystore.p12    the server's key pair, alias "localhost", CN=localhost, SAN dns:localhost
#   truststore.p12  that certificate alone, for the app's JVM (-Djavax.net.ssl.trustStore=...)
#   localhost.pem   the same certificate for curl --cacert
# Usage: stubs/server/make-keystore.sh [PROJECT_DIR]   (default: two folders above this script)
set -eu
root=${1:-$(cd "$(dirname "$0")/../.." && pwd)}
dir="$root/target/stub-tls"
pass=changeit
mkdir -p "$dir"
# keytool talks on stderr even when it works: show its words only when it fails
run() { out=$("$@" 2>&1) || { echo "$out" >&2; exit 1; }; }
if [ ! -f "$dir/keystore.p12" ]; then
  rm -f "$dir/truststore.p12" "$dir/localhost.pem"
  run keytool -genkeypair -noprompt -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost" -ext "SAN=dns:localhost" -ext "EKU=serverAuth" \
    -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass "$pass" -keypass "$pass"
fi
if [ ! -f "$dir/localhost.pem" ]; then
  run keytool -exportcert -rfc -alias localhost -keystore "$dir/keystore.p12" -storepass "$pass" -file "$dir/localhost.pem"
fi
if [ ! -f "$dir/truststore.p12" ]; then
  run keytool -importcert -noprompt -alias localhost -file "$dir/localhost.pem" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass "$pass"
fi
echo "$dir"
