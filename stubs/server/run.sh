#!/bin/sh
# Start command of the replacement REST server (stubs/server) on 127.0.0.1.
# Usage, from anywhere: sh stubs/server/run.sh [port, 0 = a free one, printed] [data dir, default stubs/server/data]
set -e
cd "$(dirname "$0")/../.."
lib=target/replacement-server/lib
for a in jackson-core-asl jackson-mapper-asl; do
  mvn -q -B -Dstyle.color=never dependency:copy -Dartifact=org.codehaus.jackson:$a:1.9.13 -DoutputDirectory=$lib
done
cp="$lib/jackson-core-asl-1.9.13.jar:$lib/jackson-mapper-asl-1.9.13.jar"
javac -d target/replacement-server/classes -cp "$cp" stubs/server/java/stubs/server/*.java
exec java -cp "target/replacement-server/classes:$cp" stubs.server.ReplacementServer "$@"
