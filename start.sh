#!/usr/bin/env bash
# Starts the stand-ins of stubs/ (panel on 8790, Xtream on 8791) and launches the real MainActivity
# under Robolectric; prints what the screen shows and saves screenshots in target/screens/.
# Usage: ./start.sh [ACTIVATION_CODE]
set -euo pipefail
cd "$(dirname "$0")"
python3 stubs/panel.py --port 8790 & panel=$!
python3 stubs/xtream.py --port 8791 & xtream=$!
trap 'kill $panel $xtream 2>/dev/null' EXIT
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dlauncher.code="${1:-}"
