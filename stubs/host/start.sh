#!/bin/bash
# Stand-in for the phone: starts the app under Robolectric against the stand-in server and plays the user's part as text.
# Commands on standard input (tap TEXT, type TEXT, back, location LAT LON, allow, deny, push TEXT [EF], notification, quit);
# each screen on standard output; logs in target/host.log. Add --tablet for the two-pane (xlarge) layout.
set -e
cd "$(dirname "$0")/../.."
main=target/test-classes/standin/host/Main.class
if [ ! -f "$main" ] || [ pom.xml -nt "$main" ] || [ -n "$(find src stubs build -newer "$main" -type f -print -quit 2>/dev/null)" ]; then
    mvn -q test-compile >&2
fi
if [ ! -s target/host.cp ] || [ pom.xml -nt target/host.cp ]; then
    mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/host.cp >&2
fi
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/host.cp)" standin.host.Main "$@" 2>target/host.log
