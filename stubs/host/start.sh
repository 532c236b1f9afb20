#!/bin/bash
# Stand-in for the phone: starts the app under Robolectric against the stand-in server and plays the user's part as text.
# Commands on standard input (tap TEXT, tap outside (a popup), type TEXT, scroll, back, location LAT LON, offline, network wifi|mobile, allow, deny, push TEXT [EF], notification, link URL, js OBJECT.METHOD [ARG], apps none|all, quit);
# each screen on standard output; logs in target/host.log. Add --tablet for the two-pane (xlarge) layout.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target
# Maven's output is shown only when it fails.
build() {
    mvn -q -B "$@" </dev/null >target/host-build.log 2>&1 || { cat target/host-build.log >&2; exit 1; }
}
stamp=target/host.stamp
if [ ! -f "$stamp" ] || [ ! -f target/test-classes/standin/host/Main.class ] \
        || [ -n "$(find pom.xml src stubs build -newer "$stamp" -type f -print -quit 2>/dev/null)" ]; then
    build test-compile
    touch "$stamp"
fi
if [ ! -s target/host.cp ] || [ pom.xml -nt target/host.cp ]; then
    build dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/host.cp
fi
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/host.cp)" standin.host.Main "$@" 2>target/host.log
