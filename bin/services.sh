#!/usr/bin/env bash
# Installs and starts the services the programs and tests use, all on this machine:
# MariaDB on 127.0.0.1:3306 with every module's schema.sql loaded.
# Kafka broker (single node, KRaft) on 127.0.0.1:9092, jars from Maven Central (bin/services/pom.xml, profile kafka).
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

# Kafka broker, single node in KRaft mode (broker and controller in one process), data under /tmp/kafka.
if ! (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null; then
  mkdir -p /tmp/kafka
  mvn -q -o -f "$top/bin/services/pom.xml" -P kafka dependency:build-classpath -Dmdep.outputFile=/tmp/kafka/cp >/dev/null 2>&1 ||
    mvn -q -f "$top/bin/services/pom.xml" -P kafka dependency:build-classpath -Dmdep.outputFile=/tmp/kafka/cp
  cat > /tmp/kafka/server.properties <<EOF
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@127.0.0.1:9093
listeners=PLAINTEXT://127.0.0.1:9092,CONTROLLER://127.0.0.1:9093
advertised.listeners=PLAINTEXT://127.0.0.1:9092
controller.listener.names=CONTROLLER
listener.security.protocol.map=CONTROLLER:PLAINTEXT,PLAINTEXT:PLAINTEXT
log.dirs=/tmp/kafka/data
num.partitions=1
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
auto.create.topics.enable=true
EOF
  cat > /tmp/kafka/log4j.properties <<EOF
log4j.rootLogger=INFO, stdout
log4j.appender.stdout=org.apache.log4j.ConsoleAppender
log4j.appender.stdout.layout=org.apache.log4j.PatternLayout
log4j.appender.stdout.layout.ConversionPattern=[%d] %p %m (%c)%n
EOF
  kafka_java="java -Xmx512m -Dlog4j.configuration=file:/tmp/kafka/log4j.properties -cp $(cat /tmp/kafka/cp)"
  if [ ! -f /tmp/kafka/data/meta.properties ]; then
    $kafka_java kafka.tools.StorageTool format -t "$($kafka_java kafka.tools.StorageTool random-uuid)" \
      -c /tmp/kafka/server.properties >/dev/null
  fi
  nohup $kafka_java kafka.Kafka /tmp/kafka/server.properties > /tmp/kafka.log 2>&1 &
  for _ in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null && break; sleep 1; done
fi
echo "services: Kafka up on 127.0.0.1:9092"

# HBase standalone: master, region server and ZooKeeper (127.0.0.1:2181) in one JVM, files under /tmp/hbase, jars
# from Maven Central (bin/services/pom.xml, profile hbase). The tables of 003's application.conf hbase block get created, family d.
hbase_cp=/tmp/hbase/cp
mkdir -p /tmp/hbase
mvn -q -o -f "$top/bin/services/pom.xml" -P hbase dependency:build-classpath -Dmdep.outputFile=$hbase_cp >/dev/null 2>&1 ||
  mvn -q -f "$top/bin/services/pom.xml" -P hbase dependency:build-classpath -Dmdep.outputFile=$hbase_cp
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
