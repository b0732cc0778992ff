#!/bin/bash
# Does for this Maven build what Android's Gradle plugin would: unpacks the AARs that Maven copied
# to target/aar, puts their classes beside the build's own, and links every resource with Debian's aapt
# into target/resources.ap_ and the libraries' R classes. The app's R is src/main/java/.../R.java.
set -e
t=target
gen=$t/generated-sources/r
res=(-S src/main/res)
pkgs=
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/classes
  if [[ $aar == */test/* ]]; then
    [ -e $t/aar/main/$name.aar ] && continue
    out=$t/test-classes
  fi
  dir=$t/aar/unpacked/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
  if [ -d "$dir/res" ] && [ $out = $t/classes ]; then
    # aapt v1 reads neither <id name="x"/> nor android:lStar, which Debian's framework lacks
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -e 's/<id /<item type="id" /' -e '/"android:lStar"/d' {} +
    res+=(-S "$dir/res")
    pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"):
  fi
done
mkdir -p $gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "${pkgs%:}" \
  -J $gen -F $t/resources.ap_
rm $gen/com/ralbelix/appstore/R.java
