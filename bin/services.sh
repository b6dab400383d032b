#!/usr/bin/env bash
# Installs and starts the services the programs and tests use, all on this machine:
# MariaDB on 127.0.0.1:3306 with every module's schema.sql loaded.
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
