#!/usr/bin/env bash
# The start: the board stand-in in a network namespace of its own (TelaStatus binds UDP 5554 on
# this machine), the portal stand-in on loopback (its certificate is the app's trust store), then
# the app as Android launches it, under Robolectric, with its board address and portal URL pointed
# at them. Saves target/inicio.png and prints the home screen's buttons.
set -e
cd "$(dirname "$0")"
ns=agross-placa
limpa() {
    kill $(jobs -p) 2>/dev/null || true
    ip netns del $ns 2>/dev/null || true
}
trap limpa EXIT
limpa
ip netns add $ns
ip link add agross0 type veth peer name agross1 netns $ns
ip addr add 10.77.0.1/24 dev agross0
ip link set agross0 up
ip -n $ns addr add 10.77.0.2/24 dev agross1
ip -n $ns link set agross1 up
ip -n $ns link set lo up
mkdir -p target
rm -f target/placa.in && mkfifo target/placa.in
ip netns exec $ns java stubs/placa/Placa.java <> target/placa.in &
java stubs/portal/Portal.java 8443 &
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8443) 2>/dev/null && break; sleep 0.2; done
mvn -q -B test -Dtest=Iniciar -Dsurefire.failIfNoSpecifiedTests=false \
    -Dplaca=10.77.0.2 -Dportal=https://127.0.0.1:8443/ \
    -Dconfianca="$PWD/target/portal.p12"
