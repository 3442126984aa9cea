#!/bin/bash
# Installs PostgreSQL from Debian's packages when it is missing, starts it listening on 127.0.0.1,
# creates the user and the databases pcm72, pos72 and kk20 and loads src/main/resources/db into them
# (common.sql, then DB.sql and DB-*.sql for each database DB)
# (each database gets a fresh public schema). Safe to run again. conf/database.conf points at it.
# Settings: PG_USER, PG_PASSWORD (default galnolix/galnolix), PG_PORT (default 5432).
set -euo pipefail
cd "$(dirname "$0")/.."

PG_USER=${PG_USER:-galnolix}
PG_PASSWORD=${PG_PASSWORD:-galnolix}
PG_PORT=${PG_PORT:-5432}
DBS="pcm72 pos72 kk20"
SCHEMA_DIR=src/main/resources/db

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update
    apt-get install -y postgresql
fi
VER=$(ls /usr/lib/postgresql | sort -V | tail -1)

if ! pg_lsclusters -h | awk '{print $1"/"$2}' | grep -qx "$VER/main"; then
    pg_createcluster --port "$PG_PORT" "$VER" main
fi
pg_conftool -s "$VER" main remove listen_addresses
CONF="/etc/postgresql/$VER/main/conf.d/galnolix.conf"
WANT=$(printf "listen_addresses = '127.0.0.1'\nport = %s" "$PG_PORT")
CHANGED=0
if [ "$(cat "$CONF" 2>/dev/null)" != "$WANT" ]; then
    mkdir -p "$(dirname "$CONF")"
    echo "$WANT" > "$CONF"
    CHANGED=1
fi
if ! pg_lsclusters -h | awk -v v="$VER" '$1==v && $2=="main" {print $4}' | grep -qx online; then
    pg_ctlcluster "$VER" main start
elif [ "$CHANGED" = 1 ]; then
    pg_ctlcluster "$VER" main restart
fi

as_postgres() { runuser -u postgres -- "$@"; }
for i in $(seq 1 30); do
    as_postgres psql -p "$PG_PORT" -qAtc 'select 1' >/dev/null 2>&1 && break
    sleep 1
done

sql_literal() { printf "'%s'" "${1//\'/\'\'}"; }
if [ "$(as_postgres psql -p "$PG_PORT" -qAtc "select 1 from pg_roles where rolname = $(sql_literal "$PG_USER")")" = 1 ]; then
    as_postgres psql -p "$PG_PORT" -qc "alter role \"$PG_USER\" login password $(sql_literal "$PG_PASSWORD")"
else
    as_postgres psql -p "$PG_PORT" -qc "create role \"$PG_USER\" login password $(sql_literal "$PG_PASSWORD")"
fi

for db in $DBS; do
    if [ "$(as_postgres psql -p "$PG_PORT" -qAtc "select 1 from pg_database where datname = '$db'")" != 1 ]; then
        as_postgres createdb -p "$PG_PORT" -E UTF8 -T template0 -O "$PG_USER" "$db"
    fi
    as_postgres env PGOPTIONS="-c client_min_messages=warning" psql -p "$PG_PORT" -d "$db" -v ON_ERROR_STOP=1 -qc \
        "drop schema if exists public cascade; create schema public authorization \"$PG_USER\";"
    PGPASSWORD="$PG_PASSWORD" psql -h 127.0.0.1 -p "$PG_PORT" -U "$PG_USER" -d "$db" -v ON_ERROR_STOP=1 -q \
        -f "$SCHEMA_DIR/common.sql" $(for f in "$SCHEMA_DIR/$db".sql "$SCHEMA_DIR/$db"-*.sql; do [ -f "$f" ] && echo -f "$f"; done)
done
echo "PostgreSQL $VER on 127.0.0.1:$PG_PORT: databases $DBS ready (user $PG_USER)"
