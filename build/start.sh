#!/usr/bin/env bash
# Starts the app in its host (stubs/host): the backend stand-in on loopback, SplashActivity under Robolectric,
# then commands from standard input (see README.md).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile >&2 </dev/null
T=$(pwd)/target
cp="$T/test-classes:$T/classes:$T/aar-classes:$(tr ':' '\n' < $T/cp-test.txt | grep -v '\.aar$' | paste -sd:)"
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -cp "$cp" org.junit.runner.JUnitCore host.Host
