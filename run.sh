#!/usr/bin/env bash
# Builds, then starts the app in MicroEmulator's window, the stand-in unit, or both.
#   ./run.sh                      the app alone (its JVM runs the Bluetooth emulator's registry)
#   ./run.sh unit [id=value ...]  the stand-in unit alone (it runs the registry)
#   ./run.sh both [id=value ...]  the stand-in unit first, then the app that meets it
#   ./run.sh selector             the second MIDlet, fendarel.CMainClassBtSelector
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
APP_CP=target/classes:$(cat target/cp.txt)
PORT=${BLUECOVE_PORT:-8090}
EMU="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryPort=$PORT"
case "$1" in
  unit)
    shift
    exec java -Dbluecove.emu.rmiRegistryPort=$PORT -cp target/test-classes:$APP_CP standin.StandInUnit "$@";;
  both)
    shift
    java -Dbluecove.emu.rmiRegistryPort=$PORT -cp target/test-classes:$APP_CP standin.StandInUnit "$@" &
    UNIT=$!
    trap 'kill $UNIT' EXIT
    sleep 3
    java $EMU -Dbluecove.emu.rmiRegistryHost=localhost -cp $APP_CP org.microemu.app.Main --rms file fendarel.CMainClass;;
  selector)
    exec java -cp $APP_CP org.microemu.app.Main --rms file fendarel.CMainClassBtSelector;;
  *)
    exec java $EMU -Dbluecove.emu.rmiRegistry=true -cp $APP_CP org.microemu.app.Main --rms file fendarel.CMainClass;;
esac
