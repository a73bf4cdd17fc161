#!/bin/bash
# Starts the app under Robolectric as Android does (the manifest's launcher entry, LogoActivity)
# against the stand-in drive serving FOLDER (default: a fresh empty folder), until HomeActivity
# shows; prints what the screen shows and writes target/home.png. Brings the stand-in up and down.
#   bash build/start.sh [FOLDER [drive.py options]]
set -e
cd "$(dirname "$0")/.."
if [ $# -gt 0 ]; then DISK=$1; shift; else DISK=target/start-disk; rm -rf "$DISK"; fi
mkdir -p "$DISK"; DISK=$(cd "$DISK" && pwd)
mvn -B -q test -DskipTests dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5
stubs/drive-net.sh up "$DISK" "$@"
trap 'stubs/drive-net.sh down' EXIT
stubs/drive-net.sh run mvn -B -o -q surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Ddrive.disk="$DISK" -Dstart.png="$PWD/target/home.png" 2>&1 \
  | grep -v '^\s*$\|^\s*at \|^[A-Z]/\|System.logW\|Explicit termination\|Matching wrappers\|Invalid ID\|Robolectric\] WARN'
