#!/usr/bin/env bash
# Build helper run by Maven (generate-sources): puts the AARs' classes on the class paths and makes R with aapt.
set -euo pipefail
T=target
stamp=$T/aar/.unpacked
if [ ! -f $stamp ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml build/android.sh -newer $stamp 2>/dev/null | head -1)" ]; then
  rm -rf $T/aar/res $T/gen && mkdir -p $T/aar/res $T/gen $T/classes $T/test-classes
  resdirs=(-S src/main/res); packages=()
  for kind in main test; do
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    for f in $T/aar/$kind/*; do
      name=$(basename "$f")
      case "$name" in
        *.jar) unzip -qo "$f" -d $out ;;
        *.aar)
          tmp=$T/aar/x/$name; rm -rf "$tmp"; mkdir -p "$tmp"; unzip -qo "$f" -d "$tmp"
          [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d $out
          for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
          if [ -s "$tmp/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
          fi
          if [ -d "$tmp/res" ]; then
            mv "$tmp/res" $T/aar/res/$name
            find $T/aar/res/$name -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[1-9]|[4-9][0-9])$' -exec rm -rf {} +
            find $T/aar/res/$name -name '*.xml' -path '*values*' -exec sed -i -E \
              -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
              -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
            resdirs+=(-S $T/aar/res/$name)
          fi
          rm -rf "$tmp" ;;
      esac
    done
  done
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J $T/gen -F $T/resources.ap_
  javac -nowarn -d $T/classes $(find $T/gen -name R.java)
  touch $stamp
fi
mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
