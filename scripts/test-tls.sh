#!/usr/bin/env bash
# Makes the self-signed certificate the stand-in servers under stubs/ present for the app's https host
# names, and a trust store holding it for the runs (javax.net.ssl.trustStore).
set -euo pipefail
cd "$(dirname "$0")/../target"
mkdir -p tls && cd tls
[ -f trust.p12 ] && exit 0
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -storetype PKCS12 \
  -ext SAN=dns:v2-service.login.example,dns:v2-service.example,dns:v2-service.vendor.example,dns:api.openweathermap.org \
  -keystore stub.p12 -storepass changeit
keytool -exportcert -alias stub -keystore stub.p12 -storepass changeit -file stub.crt
keytool -importcert -noprompt -alias stub -file stub.crt -storetype PKCS12 -keystore trust.p12 -storepass changeit
