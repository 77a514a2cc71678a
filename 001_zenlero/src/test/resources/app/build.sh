#!/bin/sh
# Rebuilds app.apk and rta.apk from these sources (Debian packages aapt, android-framework-res, smali).
set -e
cd "$(dirname "$0")"
build() { # build NAME SMALI-FILES...
  name=$1; shift
  mkdir -p /tmp/$name-dex && smali a -o /tmp/$name-dex/classes.dex "$@"
  aapt package -f -M AndroidManifest.xml -S res -I /usr/share/android-framework-res/framework-res.apk -F $name.apk
  (cd /tmp/$name-dex && aapt add "$OLDPWD/$name.apk" classes.dex)
}
build app smali/*.smali
build rta smali/Calc.smali rta/Main.smali
