#!/usr/bin/env bash
# Installs if missing and starts PostgreSQL and RabbitMQ from Debian's packages, creates the database
# and applies both schema files. Re-runnable.
set -e
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster >/dev/null || ! command -v rabbitmq-server >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql rabbitmq-server
fi
service postgresql start
service rabbitmq-server start
rabbitmqctl await_startup >/dev/null
until su postgres -c "pg_isready -q"; do sleep 1; done
psql_admin() { su postgres -c "psql -qtAc \"$1\""; }
[ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname='pluvio'")" = 1 ] || psql_admin "CREATE ROLE pluvio LOGIN PASSWORD 'pluvio'"
[ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname='pluviometry'")" = 1 ] || psql_admin "CREATE DATABASE pluviometry OWNER pluvio"
PGPASSWORD=pluvio PGOPTIONS='-c client_min_messages=warning' psql -q -v ON_ERROR_STOP=1 -h localhost -U pluvio -d pluviometry -f conf/schema.sql -f stubs/schema.sql
