#!/usr/bin/env bash
# Starts the local MariaDB and makes the database imageDatabase with its user (loopback only).
set -e
command -v mysqld >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server; }
service mariadb start >/dev/null || service mysql start >/dev/null
mysql -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS imageDatabase;
CREATE USER IF NOT EXISTS 'imagedb'@'localhost' IDENTIFIED BY 'imagedb';
CREATE USER IF NOT EXISTS 'imagedb'@'127.0.0.1' IDENTIFIED BY 'imagedb';
GRANT ALL ON imageDatabase.* TO 'imagedb'@'localhost';
GRANT ALL ON imageDatabase.* TO 'imagedb'@'127.0.0.1';
SQL
