#!/bin/bash
# Starts the server stand-in (stubs/gateway) on 127.0.0.1, then the app under the device stand-in
# (stubs/host, Robolectric), which takes remote-control keys from standard input.
# Usage: bash start.sh [ActivityName] [< keys.txt]     (PORT=8090 by default)
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8090}
# Maven reads standard input; the keys piped in are for the app.
mvn -q -B test-compile </dev/null
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp-test.txt -Dmdep.includeScope=test </dev/null >/dev/null
CP=target/test-classes:target/classes:$(cat target/cp-test.txt)
java -cp "$CP" gateway.Gateway "$PORT" stubs/gateway/data > target/gateway.log 2>&1 &
GATEWAY=$!
trap 'kill $GATEWAY 2>/dev/null' EXIT
for _ in $(seq 100); do (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.1; done
echo "server stand-in: http://127.0.0.1:$PORT (its output, e.g. sign-up codes: target/gateway.log)"
java -Dtv.server="http://127.0.0.1:$PORT" -Dhost.activity="${1:-}" -Drobolectric.usePreinstrumentedJars=false \
  -cp "$CP" host.Host
