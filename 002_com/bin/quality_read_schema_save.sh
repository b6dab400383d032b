#!/usr/bin/env bash
# Saves the schema of a packet file (its fields and car_overview's) in quality_file_schema: runs yundu.Web.main
# with the file path. yundu.Web.readFile runs it by name, so this folder must be on PATH.
# Needs 002_com compiled with its classpath in target/classpath.txt (see README).
module=$(cd "$(dirname "$0")/.." && pwd)
exec java --add-opens=java.base/java.lang=ALL-UNNAMED --add-opens=java.base/java.lang.invoke=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED --add-opens=java.base/java.io=ALL-UNNAMED --add-opens=java.base/java.net=ALL-UNNAMED --add-opens=java.base/java.nio=ALL-UNNAMED --add-opens=java.base/java.util=ALL-UNNAMED --add-opens=java.base/java.util.concurrent=ALL-UNNAMED --add-opens=java.base/java.util.concurrent.atomic=ALL-UNNAMED --add-opens=java.base/sun.nio.ch=ALL-UNNAMED --add-opens=java.base/sun.nio.cs=ALL-UNNAMED --add-opens=java.base/sun.security.action=ALL-UNNAMED --add-opens=java.base/sun.util.calendar=ALL-UNNAMED \
  -cp "$module/target/classes:$(cat "$module/target/classpath.txt")" com.brimetix.hmdl.quality.yundu.Web "$@"
