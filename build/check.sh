#!/usr/bin/env bash
# Developer compile check: resources, then main+stubs, then tests, into a private temp dir.
# Safe to run concurrently with other checks (the resource step is locked).
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d)
trap 'rm -rf "$out"' EXIT
[ -f target/cp-test.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp-test.txt -Dmdep.includeScope=test >/dev/null
( flock 9; bash build/resources.sh ) 9>target/.check.lock || { echo "RESOURCE STEP FAILED"; exit 1; }
cp="$(cat target/cp-test.txt):target/classes"
mkdir -p "$out/main" "$out/test"
find src/main/java stubs/src/main/java target/generated-sources/r -name '*.java' > "$out/main.txt" 2>/dev/null
javac -nowarn -encoding UTF-8 -Xmaxerrs 500 -d "$out/main" -cp "$cp" @"$out/main.txt" 2>&1 | grep -v '^Note:' ; rc=${PIPESTATUS[0]}
[ "$rc" = 0 ] || { echo "MAIN COMPILE FAILED"; exit 1; }
find src/test/java stubs/src/standins/java src/start/java -name '*.java' > "$out/test.txt" 2>/dev/null
if [ -s "$out/test.txt" ]; then
  javac -nowarn -encoding UTF-8 -Xmaxerrs 500 -d "$out/test" -cp "$out/main:$cp" @"$out/test.txt" 2>&1 | grep -v '^Note:'; rc=${PIPESTATUS[0]}
  [ "$rc" = 0 ] || { echo "TEST COMPILE FAILED"; exit 1; }
fi
echo "CHECK OK"
