#!/usr/bin/env bash
# Builds the app and starts it under Robolectric (the phone) with the stub servers on this machine.
# Steps come from the file given as the first argument, or from standard input (see README).
set -e
cd "$(dirname "$0")"
t=${BUILD_DIR:-$PWD/target}
mvn -q -B -Dbuild.dir="$t" test-compile dependency:build-classpath -Dmdep.outputFile="$t/cp.txt" -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Dsteps="${1:-}" -Dphone.dir="$t/phone" \
  -cp "$t/test-classes:$t/classes:$(cat "$t/cp.txt")" com.lanbelio.client.host.AppHost
