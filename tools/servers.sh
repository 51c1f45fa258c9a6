#!/usr/bin/env bash
# Sourced by tools/test.sh and tools/start.sh: installs what the build and the app need, makes the API
# replacement's certificate and starts Prosody (the chat server) until the sourcing script ends.
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v prosody >/dev/null || need+=(prosody)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi

# the API replacement's certificate, for every name in the hosts file; the JVM trusts this store
mkdir -p target
rm -f target/api.p12
keytool -genkeypair -keystore target/api.p12 -storetype PKCS12 -storepass changeit -alias api \
  -keyalg RSA -validity 3650 -dname CN=api.service.example \
  -ext "SAN=$(awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' hosts)ip:$(awk '/xmpp.service.example/ {print $1}' hosts)"

# Prosody on port 5222 of the address the hosts file gives the XMPP host (127.0.0.1), for the domain
# of com.drabeno.http.Configuration, plain PLAIN auth
xmpp_ip=$(awk '/xmpp.service.example/ {print $1}' hosts)
dir=$(mktemp -d)
mkdir "$dir/data"
cat > "$dir/prosody.cfg.lua" <<LUA
run_as_root = true
daemonize = false
pidfile = "$dir/prosody.pid"; data_path = "$dir/data"
log = { info = "$dir/prosody.log"; error = "$dir/prosody.err" }
interfaces = { "$xmpp_ip" }; c2s_ports = { 5222 }
s2s_ports = { }; admin_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "posix" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true; min_seconds_between_registrations = 0
authentication = "internal_plain"; storage = "internal"
VirtualHost "service.example"
LUA
prosody -F --config "$dir/prosody.cfg.lua" &
pid=$!
trap 'kill $pid; wait $pid 2>/dev/null || true; rm -rf "$dir"' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/$xmpp_ip/5222) 2>/dev/null && break
  sleep 0.2
done
