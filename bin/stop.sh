#!/usr/bin/env bash
# Stops what bin/start.sh started: Payara, GreenMail, the LDAP directory and MariaDB.
source "$(dirname "$0")/settings.sh"
[ -x "$ASADMIN" ] && "$ASADMIN" stop-domain domain1
for p in greenmail ldap; do
  [ -f "$RUN/$p.pid" ] && kill "$(cat "$RUN/$p.pid")" 2>/dev/null
  rm -f "$RUN/$p.pid"
done
service mariadb stop > /dev/null || service mysql stop > /dev/null
true
