#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their res and
# package names to Debian's aapt, which makes R (com.calberia.juxian.R and each library's) and resources.ap_.
set -e
cd "$(dirname "$0")/target"
rm -rf aar r; mkdir -p aar r classes
S=(); P=()
for f in aars/*.aar; do
  n=$(basename "$f" .aar); mkdir "aar/$n"; (cd "aar/$n" && unzip -qo "../../$f")
  [ -f "aar/$n/classes.jar" ] && (cd classes && unzip -qo "../aar/$n/classes.jar")
  [ -d "aar/$n/res" ] && S+=(-S "aar/$n/res")
  [ -s "aar/$n/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$n/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${S[@]}" \
  -A ../src/main/assets --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
