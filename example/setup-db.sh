#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is missing, starts it, and creates the database,
# user and example data that conf/global.xml and example/report.xml use. Run as root.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
service mariadb start
mariadb < example/data.sql
