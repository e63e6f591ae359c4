#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files: each classes.jar into target/classes,
# each res/ to aapt, which makes R (the app's, the picker module's and each AAR's package) and
# the resource apk that Robolectric loads. Run by the pom in generate-sources.
set -e
framework=${1:-/usr/share/android-framework-res/framework-res.apk} t=${2:-target}
mkdir -p $t/classes $t/generated-sources/r $t/aars
for f in $t/aar-files/*.aar; do d=$t/aars/$(basename $f .aar); [ -d $d ] || unzip -qo $f -d $d; done
for j in $t/aars/*/classes.jar; do unzip -qo $j -d $t/classes; done
res=() pk=(me.nereo.multi_image_selector)
for d in $t/aars/*; do
  [ -n "$(ls -A $d/res 2>/dev/null)" ] && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pk+=($p)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $framework -J $t/generated-sources/r --extra-packages $(IFS=:; echo "${pk[*]}") -F $t/resources.ap_
