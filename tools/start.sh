#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-ins (README "Run"): builds, then runs com.cyvabex.Launcher,
# which reads commands from standard input. Optional $1: a JSON file of extra Remote Config values.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$PWD/app/target/cp.txt"
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false ${1:+-Dlaunch.remoteconfig="$(readlink -f "$1")"} \
  -cp "app/target/test-classes:app/target/classes:$(cat app/target/cp.txt)" org.junit.runner.JUnitCore com.cyvabex.Launcher
