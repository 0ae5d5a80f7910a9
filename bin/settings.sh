# Ports and folders of the running program, in one place; sourced by bin/start.sh and bin/stop.sh.
TOP=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
RUN=$TOP/target/run                 # pid files, logs, the downloaded servers
PAYARA=$TOP/target/payara5
ASADMIN=$PAYARA/bin/asadmin
FILESERVER=$TOP/target/fileserver   # fileserverRoot of Cicero-config
WAR=$TOP/target/wide.war
SMTP_PORT=3025                      # GreenMail (IMAP on 3143)
IMAP_PORT=3143
GREENMAIL_API_PORT=18099
LDAP_PORT=10389                     # UnboundID in-memory directory, base dc=wide,dc=example
LDAP_BASE=dc=wide,dc=example
HOSTS="wide-server.example upload-server.example"   # host names in the code, pointed at this machine
