#!/bin/bash
# Starts the app as Android would, under Robolectric against the replacement server, and prints the
# activity on top and the texts the screen shows after each step. Each argument is a text the user
# taps, in order, e.g.: bash start.sh 同意并继续
set -e
cd "$(dirname "$0")"
mkdir -p target
mvn -q -B package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/cp.txt > target/start.log 2>&1 || { cat target/start.log; exit 1; }
cd app
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
    com.zalsaza.video.Launcher "$@" 2>/dev/null | grep -v '^\s*$'
