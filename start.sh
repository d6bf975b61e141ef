#!/bin/sh
# Starts the app: MainActivity under Robolectric with the stub server (see README and
# start/focus/lianpeng/Start.java). Usage: ./start.sh [--seed seed.json] [commands.txt]
# Without a commands file, game commands are read from standard input, one JSON string a line.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" focus.lianpeng.Start "$@"
