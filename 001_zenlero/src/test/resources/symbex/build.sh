#!/bin/sh
# Rebuilds app.apk, loop.apk and calls.apk from app/, loop/ and calls/ (Debian packages aapt, android-framework-res, smali).
set -e
cd "$(dirname "$0")"
for name in app loop calls; do
  (cd $name && smali a -o /tmp/classes.dex smali/*.smali &&
    aapt package -f -M AndroidManifest.xml -S res -I /usr/share/android-framework-res/framework-res.apk -F ../$name.apk &&
    cd /tmp && aapt add "$OLDPWD/../$name.apk" classes.dex)
done
