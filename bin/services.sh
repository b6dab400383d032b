#!/usr/bin/env bash
# Installs and starts the services the programs and tests use, all on this machine:
# MariaDB on 127.0.0.1:3306 with every module's schema.sql loaded.
# Kafka broker (single node, KRaft) on 127.0.0.1:9092, jars from Maven Central (bin/services/pom.xml, profile kafka).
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
