#!/usr/bin/env bash
# Starts one program of a module in Spark local mode with the module's classpath and the JVM flags Spark 3.5
# needs on Java 17. Build first (mvn -DskipTests install).
# Usage: bin/run.sh <module> <main class> [args...]     e.g. bin/run.sh 001_common com.brimetix.hmdl.common.Spark
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
module=$1; main=$2; shift 2
cp_file="$top/$module/target/classpath.txt"
[ -f "$cp_file" ] || mvn -q -f "$top/$module/pom.xml" dependency:build-classpath -Dmdep.outputFile="$cp_file"
opens=$(sed -n 's:.*<spark.opens>\(.*\)</spark.opens>.*:\1:p' "$top/pom.xml")
exec java $opens -Xss64m ${JAVA_OPTS:-} -cp "$top/$module/target/classes:$(cat "$cp_file")" "$main" "$@"
