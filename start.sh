#!/usr/bin/env bash
# Starts the app in its host, Robolectric, against the server stand-in: ./start.sh [ARouter path]
# Opens the desk (or the screen of the path), prints its visible texts and writes target/start/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=com.kc.start.AppStart -DfailIfNoTests=false -Dsurefire.failIfNoSpecifiedTests=false \
  -Droute="${1:-}" "${@:2}"
