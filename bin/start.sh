#!/usr/bin/env bash
# Starts the web application on this machine (loopback only): MariaDB, GreenMail, the LDAP directory,
# Payara Server 5.2022.5 with its resources, and the WAR built by Maven. Run again: redeploys the WAR.
set -euo pipefail
source "$(dirname "$0")/settings.sh"
cd "$TOP"
mkdir -p "$RUN" "$FILESERVER"

for h in $HOSTS; do
  grep -qw "$h" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
done
bash bin/mariadb.sh

fetch() {  # group:artifact:version[:type] -> $RUN
  mvn -B -ntp -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy -Dartifact="$1" -DoutputDirectory="$RUN"
}
running() { [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }

[ -f "$RUN/greenmail-standalone-1.6.15.jar" ] || fetch com.icegreen:greenmail-standalone:1.6.15
if ! running greenmail; then
  nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.hostname=127.0.0.1 \
    -Dgreenmail.auth.disabled -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=$GREENMAIL_API_PORT \
    -jar "$RUN/greenmail-standalone-1.6.15.jar" > "$RUN/greenmail.log" 2>&1 &
  echo $! > "$RUN/greenmail.pid"
fi

[ -f "$RUN/unboundid-ldapsdk-6.0.11.jar" ] || fetch com.unboundid:unboundid-ldapsdk:6.0.11
if ! running ldap; then
  nohup java -cp "$RUN/unboundid-ldapsdk-6.0.11.jar" com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
    --baseDN $LDAP_BASE --port $LDAP_PORT --ldifFile bin/users.ldif > "$RUN/ldap.log" 2>&1 &
  echo $! > "$RUN/ldap.pid"
fi

mvn -B -ntp -q -DskipTests package
cp -r src/main/fileserver/. "$FILESERVER/"   # the error thumbnail
# T2: the alternate doc roots of the web descriptor point at the fileserver root
mkdir -p "$RUN/war/WEB-INF"
unzip -o -q "$WAR" WEB-INF/glassfish-web.xml -d "$RUN/war"
for from in 'from=/thumbnail/*' 'from=/tiles/*' 'from=/home/*'; do
  java -cp "target/classes:$(cat target/classpath.txt)" fr.callalin.mri.cicero.deployment.CiceroDeployment \
    "$RUN/war/WEB-INF/glassfish-web.xml" "$RUN/war/WEB-INF/glassfish-web.xml" "$from" "$FILESERVER" > /dev/null
done
(cd "$RUN/war" && jar uf "$WAR" WEB-INF/glassfish-web.xml)

if [ ! -d "$PAYARA" ]; then
  fetch fish.payara.distributions:payara:5.2022.5:zip
  unzip -q "$RUN/payara-5.2022.5.zip" -d "$TOP/target"
  rm "$RUN/payara-5.2022.5.zip"
  # MRILDAP: the JDK's LDAP context factory is loaded by the server
  sed -i 's#^\( *\)\(<jvm-options>\[9|\]--add-opens=java.naming/javax.naming.spi=ALL-UNNAMED</jvm-options>\)#&\n\1<jvm-options>[9|]--add-exports=java.naming/com.sun.jndi.ldap=ALL-UNNAMED</jvm-options>#' \
    "$PAYARA/glassfish/domains/domain1/config/domain.xml"
fi
# /tiles/*: TiffMosaic makes a missing tile after the server has looked it up; no cache of missing files
echo '<Context cachingAllowed="false"/>' > "$PAYARA/glassfish/domains/domain1/config/context.xml"
export PATH="$TOP/stubs/ndpisplit:$PATH"   # the ndpisplit stand-in, which the server runs for NDPI slides
"$ASADMIN" list-domains | grep -q "domain1 running" || "$ASADMIN" start-domain domain1
if [ ! -f "$PAYARA/resources.made" ]; then
  connector=$(tr ':' '\n' < target/classpath.txt | grep mysql-connector-j)
  "$ASADMIN" add-library "$connector"
  "$ASADMIN" create-jdbc-connection-pool --datasourceclassname com.mysql.cj.jdbc.MysqlDataSource --restype javax.sql.DataSource \
    --property 'user=imagedb:password=imagedb:url=jdbc\:mysql\://127.0.0.1\:3306/imageDatabase' imageDatabasePool
  "$ASADMIN" create-jdbc-resource --connectionpoolid imageDatabasePool jdbc/imageDatabase
  "$ASADMIN" create-custom-resource --restype fr.callalin.mri.cicero.config.CiceroConfig \
    --factoryclass fr.callalin.mri.cicero.config.CiceroConfigFactory --property "organizationalUnitUsers=Users:session-timeout=30:\
nameOfINMNanozoomer=nanozoomer:fileserverRoot=$FILESERVER:chunkSize=65536:loginURL=http\://localhost\:8080/wide/signin:\
hostProxyApache=localhost\:8080:authenticationClass=database:domainName=wide.example" Cicero-config
  "$ASADMIN" create-jms-resource --restype javax.jms.ConnectionFactory jms/wideConnectionFactory
  "$ASADMIN" create-jms-resource --restype javax.jms.Queue --property Name=createThumbnails jms/topic/createThumbnails
  "$ASADMIN" create-javamail-resource --mailhost 127.0.0.1 --mailuser wide --fromaddress noreply@localhost \
    --property mail.smtp.port=$SMTP_PORT mail/WideMailSession
  "$ASADMIN" create-jndi-resource --restype javax.naming.ldap.LdapContext --factoryclass com.sun.jndi.ldap.LdapCtxFactory \
    --jndilookupname "" --property "java.naming.provider.url=ldap\://localhost\:$LDAP_PORT/${LDAP_BASE//=/\\=}" MRILDAP
  touch "$PAYARA/resources.made"
fi
"$ASADMIN" deploy --force=true --name wide "$WAR"
echo "started: http://localhost:8080/wide (IIOP localhost:3700, SMTP $SMTP_PORT, IMAP $IMAP_PORT, LDAP $LDAP_PORT)"
