#!/usr/bin/env bash
# The start command: builds what it needs, starts the backend replacement on a loopback port, points
# the app at it and launches the launcher activity under Robolectric (AppsStart), printing each
# screen's text and saving its PNG in target/screens. An optional argument lists, comma-separated,
# views to tap in turn (each by its id or else by the text it shows) and idName=text fields to type
# into (see the README), e.g. tools/start.sh goonButton
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/prepare.sh
mvn -B -ntp -q test -Dtest=AppsStart -Dsurefire.failIfNoSpecifiedTests=false -Dclicks="${1:-}"
