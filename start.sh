#!/usr/bin/env bash
# Builds the app and starts it under Robolectric (the phone) with the stub servers on this machine.
# Steps come from the file given as the first argument, or from standard input (see README).
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Dsteps="${1:-}" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.lanbelio.client.host.AppHost
