#!/usr/bin/env bash
# Developer check: compiles every source in the build (the pom's excludes left out) into a private
# temporary folder with javac and prints the errors; it shares nothing with Maven's target/classes.
cd "$(dirname "$0")/.."
[ -f target/aar/classpath.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/aar/classpath.txt -Dmdep.includeScope=compile
out=$(mktemp -d)
excludes=$(sed -n 's|.*<exclude>\(.*\)</exclude>.*|src/main/java/\1|p' pom.xml)
find src/main/java stubs target/generated-sources -name '*.java' 2>/dev/null | grep -vxF "$excludes" > $out/sources
javac -nowarn -encoding UTF-8 -Xmaxerrs 2000 -proc:none -d $out -cp "$(cat target/aar/classpath.txt)" @$out/sources 2>&1 | grep -v '^Note:'
rm -rf $out
