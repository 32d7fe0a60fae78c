#!/bin/sh
# Starts the stand-ins of stubs/ApiStub.java for the crawler, with the data of stubs/tweets.json:
#   stubs/start.sh <token> <index folder> [limit] [window seconds]
# First makes the TLS key store stubs/stub.p12 for api.twitter.com where it is missing.
# Needs target/crawler.jar (mvn -B package) and ports 80 and 443.
D=$(dirname "$0")
[ -f "$D/stub.p12" ] || keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -genkeypair -alias api.twitter.com -keyalg RSA -keysize 2048 -validity 3650 \
	-dname CN=api.twitter.com -ext SAN=dns:api.twitter.com -storetype PKCS12 -keystore "$D/stub.p12" \
	-storepass changeit -keypass changeit -noprompt || exit 1
exec java -cp "$D/../target/crawler.jar" "$D/ApiStub.java" "$D/tweets.json" "$@"
