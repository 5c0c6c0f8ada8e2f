#!/usr/bin/env bash
# Installs aapt where it lacks, has Maven copy the AARs, unpacks them, merges their classes into one jar, and
# runs aapt over the app's and the AARs' resources: R.java sources and resources.ap_ for Robolectric.
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null ||
   [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
bdir=$(realpath -m "${1:-target}")
mvn -q ${MVN_OPTS:-} -Dbdir="$bdir" initialize  # maven-dependency-plugin copies the AARs
aar=$bdir/aar
gen=$bdir/generated-sources/r
packages=com.syvitia.tsh
res_args=()
if [ ! -f "$aar/aar-classes.jar" ] || [ -n "$(find "$aar" -maxdepth 1 -name '*.aar' -newer "$aar/aar-classes.jar")" ]; then
  rm -rf "$aar/classes"
  mkdir -p "$aar/classes"
  for f in "$aar"/*.aar; do
    d=${f%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -q "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$aar/classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
      # aapt 1 reads neither <id name="x"/> nor android:lStar
      find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
  done
  (cd "$aar/classes" && jar cf ../aar-classes.jar .)
fi
for f in "$aar"/*.aar; do
  d=${f%.aar}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$packages" \
  -F "$bdir/resources.ap_"
