#!/bin/bash
# The test network: two network namespaces joined by a veth
# pair, nothing else. The app's side is 10.253.0.1/24, the stand-in drive's side
# 10.253.0.2/24; the stand-in (stubs/drive.py) serves HTTP on port 80 and answers
# discovery on UDP 4253 inside its own namespace. Runs as root (iproute2).
#
#   drive-net.sh up DIR [drive.py options]  make the network, serve DIR as the drive's disk
#   drive-net.sh run CMD [ARG...]           run CMD on the app's side (its broadcasts stay here)
#   drive-net.sh extra IP DIR [options]     one more drive at IP (10.253.x.y), in the foreground;
#                                           on another subnet x the app's side gets 10.253.x.1
#   drive-net.sh down                       stop the stand-in, remove the network
#
# MST_NET (default mst) prefixes the names, so that two runs on one machine don't meet.
set -e
NET=${MST_NET:-mst}
APP=$NET-app
DRV=$NET-drive
HERE=$(cd "$(dirname "$0")" && pwd)
PIDFILE=/tmp/$NET-drive.pid

up() {
  local dir=$1; shift
  [ -d "$dir" ] || { echo "no folder $dir" >&2; exit 2; }
  down >/dev/null 2>&1 || true
  ip netns add "$APP"
  ip netns add "$DRV"
  ip link add "$NET-a" type veth peer name "$NET-d"
  ip link set "$NET-a" netns "$APP"
  ip link set "$NET-d" netns "$DRV"
  ip -n "$APP" addr add 10.253.0.1/24 broadcast 10.253.0.255 dev "$NET-a"
  ip -n "$DRV" addr add 10.253.0.2/24 broadcast 10.253.0.255 dev "$NET-d"
  for ns in "$APP" "$DRV"; do ip -n "$ns" link set lo up; done
  ip -n "$APP" link set "$NET-a" up
  ip -n "$DRV" link set "$NET-d" up
  ip netns exec "$DRV" python3 "$HERE/drive.py" "$dir" --ip 10.253.0.2 "$@" > "/tmp/$NET-drive.log" 2>&1 &
  echo $! > "$PIDFILE"
  for i in $(seq 1 50); do
    if ip netns exec "$APP" python3 -c "import socket; socket.create_connection(('10.253.0.2', 80), 1)" 2>/dev/null; then
      return 0
    fi
    sleep 0.2
  done
  echo "the stand-in drive did not start:" >&2; cat "/tmp/$NET-drive.log" >&2; exit 1
}

down() {
  [ -f "$PIDFILE" ] && kill "$(cat "$PIDFILE")" 2>/dev/null || true
  rm -f "$PIDFILE"
  ip netns pids "$DRV" 2>/dev/null | xargs -r kill 2>/dev/null || true
  ip netns del "$APP" 2>/dev/null || true
  ip netns del "$DRV" 2>/dev/null || true
}

case "$1" in
  up) shift; up "$@" ;;
  run) shift; exec ip netns exec "$APP" "$@" ;;
  down) down ;;
  extra) ip=$2; dir=$3; shift 3
    ip -n "$DRV" addr add "$ip/24" dev "$NET-d" 2>/dev/null || true
    ip -n "$APP" addr add "${ip%.*}.1/24" dev "$NET-a" 2>/dev/null || true   # another subnet: the app side joins it
    exec ip netns exec "$DRV" python3 "$HERE/drive.py" "$dir" --ip "$ip" "$@" ;;
  *) sed -n '2,15p' "$0"; exit 2 ;;
esac
