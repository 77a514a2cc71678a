#!/bin/sh
# Rebuilds app.apk and loop.apk from app/ and loop/ (Debian packages aapt, android-framework-res, smali).
set -e
cd "$(dirname "$0")"
for name in app loop; do
  (cd $name && smali a -o /tmp/classes.dex smali/*.smali &&
    aapt package -f -M AndroidManifest.xml -S res -I /usr/share/android-framework-res/framework-res.apk -F ../$name.apk &&
    cd /tmp && aapt add "$OLDPWD/../$name.apk" classes.dex)
done
