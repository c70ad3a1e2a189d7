#!/bin/sh
# Makes the key store of the update server stand-in (stubs/update/UpdateServer.java): a key pair
# for 127.0.0.1 and its certificate, in the BKS store that app.update.SslConfig reads from the
# assets (src/main/assets/drkupdate.bks, with SslConfig's password). The server serves with that
# key and the app trusts the same certificate, so the file is both sides' key store.
# Usage, from the repository root: sh stubs/update/make-keystore.sh
set -e
STORE=src/main/assets/drkupdate.bks
PASS=YOUR_KEYSTORE_PASSWORD
BC=$(ls ~/.m2/repository/org/bouncycastle/bcprov-jdk18on/*/bcprov-jdk18on-*.jar | tail -n 1)
BKS="-storetype BKS -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath $BC"
rm -f "$STORE" /tmp/drkupdate.cer
keytool -genkeypair -alias update -keyalg RSA -keysize 2048 -validity 36500 -dname CN=127.0.0.1 \
    -ext SAN=ip:127.0.0.1 $BKS -keystore "$STORE" -storepass $PASS -keypass $PASS
keytool -exportcert -alias update $BKS -keystore "$STORE" -storepass $PASS -file /tmp/drkupdate.cer
keytool -importcert -noprompt -alias trusted -file /tmp/drkupdate.cer $BKS -keystore "$STORE" -storepass $PASS
rm -f /tmp/drkupdate.cer
