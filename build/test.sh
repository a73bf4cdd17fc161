#!/bin/bash
# Builds the app and fetches surefire with its JUnit 4 provider (the offline run below can't), then
# runs its tests on the app's side of the test network (stubs/drive-net.sh) against the stand-in
# drive serving a fresh folder.
set -e
cd "$(dirname "$0")/.."
mvn -B test -DskipTests dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5
DISK=$PWD/target/drive-disk
rm -rf "$DISK"; mkdir -p "$DISK"
stubs/drive-net.sh up "$DISK"
trap 'stubs/drive-net.sh down' EXIT
stubs/drive-net.sh run mvn -B -o surefire:test -Ddrive.disk="$DISK" "$@"
