#!/usr/bin/env bash
# Starts the back-end stand-in on this machine, then the app under Robolectric (its host), and
# stops the stand-in when the app run ends. Usage: ./start.sh [USER PASSWORD]
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-18080}
java stubs/backend/BackendServer.java "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do (echo > /dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.url="http://127.0.0.1:$port/csmsmobilelive/" -Dstart.user="${1:-}" -Dstart.password="${2:-}" \
  | { grep -E '(==|SMS|back-end)' || true; }
