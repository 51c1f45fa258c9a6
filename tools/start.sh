#!/usr/bin/env bash
# The start command: launches the app from its launcher under Robolectric, with the API replacement and
# Prosody, and reads commands from standard input (show, tap, long, type, back, quit); see README.md.
set -euo pipefail
cd "$(dirname "$0")/.."
. tools/servers.sh
mvn -q -B -DskipTests test-compile antrun:run@monitor dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=hosts \
  -Djavax.net.ssl.trustStore=target/api.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/cp.txt)" \
  org.junit.runner.JUnitCore com.fendato.magicwand_X.StartHost
