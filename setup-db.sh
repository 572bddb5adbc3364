#!/usr/bin/env bash
# Installs PostgreSQL if missing, starts it, creates the user and database named in
# conf/database.properties and loads conf/schema.sql afresh. Runs as root; safe to run again.
set -euo pipefail
cd "$(dirname "$0")"
prop() { sed -n "s/^$1=//p" conf/database.properties; }
DB=$(prop database); USER_NAME=$(prop user); PASSWORD=$(prop password); PORT=$(prop port)

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
VERSION=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
if ! pg_lsclusters -h | grep -q .; then
    pg_createcluster "$VERSION" main -p "$PORT"
fi
pg_ctlcluster "$VERSION" main start 2>/dev/null || true
for i in $(seq 30); do pg_isready -q -h localhost -p "$PORT" && break; sleep 1; done

as_postgres() { su postgres -c "psql -v ON_ERROR_STOP=1 -q -p $PORT $*"; }
if [ -z "$(as_postgres "-tAc \"SELECT 1 FROM pg_roles WHERE rolname='$USER_NAME'\"")" ]; then
    as_postgres "-c \"CREATE ROLE $USER_NAME LOGIN PASSWORD '$PASSWORD'\""
fi
if [ -z "$(as_postgres "-tAc \"SELECT 1 FROM pg_database WHERE datname='$DB'\"")" ]; then
    as_postgres "-c \"CREATE DATABASE $DB OWNER $USER_NAME\""
fi
export PGPASSWORD="$PASSWORD" PGOPTIONS="-c client_min_messages=warning"
psql -v ON_ERROR_STOP=1 -q -h localhost -p "$PORT" -U "$USER_NAME" -d "$DB" \
    -c "DROP SCHEMA IF EXISTS public CASCADE; CREATE SCHEMA public;" -f conf/schema.sql
echo "database $DB ready on localhost:$PORT"
