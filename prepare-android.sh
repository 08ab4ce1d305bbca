#!/usr/bin/env bash
# Unpacks the AndroidX libraries of android-libs.txt into target/ and makes R with Debian's aapt.
# Called by Maven in generate-sources; $1 is Maven's offline flag.
set -euo pipefail
cd "$(dirname "$0")"
T=target/android; OFF=""; [ "${1:-}" = offline=true ] && OFF=-o
mkdir -p target/classes target/test-classes target/generated-sources/r target/generated-test-sources/r
if ! [ $T/unpacked -nt android-libs.txt ]; then
  rm -rf $T; mkdir -p $T/fw
  {
    echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>x</groupId><artifactId>android-libs</artifactId><version>1</version><dependencies>'
    while read -r scope coord; do
      IFS=: read -r g a v t <<<"$coord"
      [ "$scope" = main ] && scope=compile
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><scope>$scope</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < android-libs.txt
    echo '<dependency><groupId>org.robolectric</groupId><artifactId>android-all</artifactId><version>14-robolectric-10818077</version><scope>provided</scope></dependency>'
    echo '</dependencies></project>'
  } > $T/pom.xml
  mvn -q -B $OFF -f $T/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -Dmdep.useSubDirectoryPerScope
  D=$T/target/dependency
  unzip -qo $D/provided/android-all-*.jar resources.arsc AndroidManifest.xml -d $T/fw
  for scope in compile test; do
    out=target/classes; [ $scope = test ] && out=target/test-classes
    for f in $D/$scope/*; do
      case $f in
        *.jar) unzip -qo "$f" -d $out ;;
        *.aar)
          x=$T/aar/$scope/$(basename "$f" .aar); mkdir -p "$x"; unzip -qo "$f" -d "$x"
          for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
          sed -i 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' "$x"/res/values*/*.xml 2>/dev/null || true ;;
      esac
    done
  done
  touch $T/unpacked
fi
RES=(); PKGS=(); TESTPKGS=()
for x in $T/aar/*/*; do
  [ -d "$x/res" ] && RES+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2); PKGS+=("$p")
    case $x in $T/aar/test/*) TESTPKGS+=("$p") ;; esac
  fi
done
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $T/fw -S src/main/res "${RES[@]}" \
  -m -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
for p in "${TESTPKGS[@]}"; do
  d=${p//.//}; mkdir -p target/generated-test-sources/r/$d; mv target/generated-sources/r/$d/R.java target/generated-test-sources/r/$d/
done
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.calrivik.games.arrows
P
