#!/bin/sh
# How the update test data in this folder was made (run here; needs keytool, aapt with
# android-framework-res, and jarsigner). The files are kept, so their hashes stay fixed.
#   signer.p12  the test key the update is signed with (alias update, password wristtale)
#   server.p12  the local update server's key and self-signed certificate for 127.0.0.1
#   update.apk  the app's next version: com.aldalin.wristtale, versionCode 2, versionName 1.0.1,
#               JAR-signed (v1) with signer.p12
set -e
keytool -genkeypair -keystore signer.p12 -storetype PKCS12 -storepass wristtale -keypass wristtale \
    -alias update -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=WristTale test update signer"
keytool -genkeypair -keystore server.p12 -storetype PKCS12 -storepass wristtale -keypass wristtale \
    -alias server -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=127.0.0.1" -ext SAN=ip:127.0.0.1
dir=$(mktemp -d)
cat > "$dir/AndroidManifest.xml" <<'XML'
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android"
    package="com.aldalin.wristtale"
    android:versionCode="2"
    android:versionName="1.0.1">
    <uses-sdk android:minSdkVersion="24" android:targetSdkVersion="29" />
    <application android:label="WristTale" android:hasCode="false" />
</manifest>
XML
aapt package -f -M "$dir/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk -F update.apk
jarsigner -keystore signer.p12 -storepass wristtale -digestalg SHA-256 -sigalg SHA256withRSA update.apk update
rm -r "$dir"
