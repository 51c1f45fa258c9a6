#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric; installs what the build needs first.
# Also starts Prosody (the chat server) for the run; the tests start the API replacement themselves.
set -euo pipefail
cd "$(dirname "$0")/.."
. tools/servers.sh

mvn -B test "$@"
