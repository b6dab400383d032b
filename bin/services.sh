#!/usr/bin/env bash
# Installs and starts the services the programs and tests use, all on this machine:
# MariaDB on 127.0.0.1:3306 with every module's schema.sql loaded.
# HBase standalone (ZooKeeper on 127.0.0.1:2181) with the tables of 003_hmdl/src/main/resources/application.conf.
# Usage: bash bin/services.sh   (as root; safe to run again)
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)

# The code names its database hosts db.example and db-host.example.
grep -q "db.example" /etc/hosts || echo "127.0.0.1 db.example db-host.example" >> /etc/hosts

# MariaDB. Grant tables are skipped so that every user and password the code gives is accepted.
if ! mysqladmin -h127.0.0.1 -uroot ping >/dev/null 2>&1; then
  if ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
  fi
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  nohup mariadbd --user=mysql --datadir=/var/lib/mysql --bind-address=127.0.0.1 --port=3306 \
    --skip-grant-tables --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
    > /tmp/mariadb.log 2>&1 &
  for _ in $(seq 60); do mysqladmin -h127.0.0.1 -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
for f in "$top"/0*/src/main/resources/schema.sql; do
  [ -f "$f" ] && mysql -h127.0.0.1 -uroot --default-character-set=utf8mb4 < "$f"
done
echo "services: MariaDB up on 127.0.0.1:3306"

# HBase standalone: master, region server and ZooKeeper (127.0.0.1:2181) in one JVM, files under /tmp/hbase, jars
# from Maven Central (bin/services/pom.xml). The tables of 003's application.conf hbase block get created, family d.
hbase_cp="$top/bin/services/target/classpath.txt"
[ -s "$hbase_cp" ] || mvn -q -f "$top/bin/services/pom.xml" dependency:build-classpath -Dmdep.outputFile="$hbase_cp"
if ! (exec 3<>/dev/tcp/127.0.0.1/16020) 2>/dev/null; then
  nohup java -Xmx1g --add-opens=java.base/java.lang=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED \
    --add-opens=java.base/java.nio=ALL-UNNAMED --add-opens=java.base/sun.nio.ch=ALL-UNNAMED \
    --add-opens=java.base/java.util.concurrent=ALL-UNNAMED --add-exports=java.base/jdk.internal.misc=ALL-UNNAMED \
    -cp "$(cat "$hbase_cp")" org.apache.hadoop.hbase.master.HMaster \
    -D hbase.rootdir=file:///tmp/hbase/root -D hbase.zookeeper.property.dataDir=/tmp/hbase/zk \
    -D hbase.zookeeper.quorum=127.0.0.1 -D hbase.unsafe.stream.capability.enforce=false \
    -D hbase.master.info.port=-1 -D hbase.regionserver.info.port=-1 start > /tmp/hbase.log 2>&1 &
  for _ in $(seq 120); do (exec 3<>/dev/tcp/127.0.0.1/16020) 2>/dev/null && break; sleep 1; done
fi
java -cp "$(cat "$hbase_cp")" scala.tools.nsc.MainGenericRunner -nc -usejavacp -e '
import org.apache.hadoop.hbase.{HBaseConfiguration, TableName}
import org.apache.hadoop.hbase.client.{ColumnFamilyDescriptorBuilder, ConnectionFactory, TableDescriptorBuilder}
val hbase = com.typesafe.config.ConfigFactory.parseFile(new java.io.File(args(0))).getConfig("hbase")
val conf = HBaseConfiguration.create()
conf.set("hbase.zookeeper.quorum", hbase.getString("zookeeper.quorum"))
val admin = ConnectionFactory.createConnection(conf).getAdmin
for (key <- Seq("en_source_table", "en_last_table", "na_source_table", "na_last_table", "driving_trip")) {
  val table = TableName.valueOf(hbase.getString(key))
  if (!admin.tableExists(table))
    admin.createTable(TableDescriptorBuilder.newBuilder(table).setColumnFamily(ColumnFamilyDescriptorBuilder.of("d")).build())
}
sys.exit(0)' "$top/003_hmdl/src/main/resources/application.conf"
echo "services: HBase up on 127.0.0.1:2181 (ZooKeeper), tables of 003 hbase.* created"
