#!/usr/bin/env bash
# Installs what the Maven build calls outside the JVM: Debian's aapt (v1) and the API 29
# framework-res.apk it links against. Idempotent; run once per machine before `mvn test`.
set -euo pipefail
if command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
SUDO=""
if [ "$(id -u)" -ne 0 ]; then SUDO="sudo"; fi
$SUDO apt-get update -q
DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q --no-install-recommends aapt android-framework-res
aapt v
