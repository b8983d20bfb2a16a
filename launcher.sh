#!/bin/sh
# Starts the game from the folder holding DOT.jar and lib/ (copy this file beside them).
# After an update the game restarts through this file with no arguments (UpdateInstall.getRelaunchCommand),
# so the arguments of the first start are kept in DOT_ARGS, which the restarted game inherits.
cd "$(dirname "$0")" || exit 1
if [ $# -gt 0 ]; then
    DOT_ARGS="$*"
    export DOT_ARGS
fi
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -jar DOT.jar $DOT_ARGS
