#!/usr/bin/env bash
# Android resource step of the Maven build (there is no Android Gradle plugin here):
# unpacks the AARs that dependency:copy-dependencies put in target/aars, puts their classes on the
# class path, compiles the app's and the libraries' resources with Debian's aapt (which also writes
# the libraries' R classes) and tells Robolectric where the manifest and the resources apk are.
# Usage: build/resources.sh <android jar for aapt -I>
set -euo pipefail
cd "$(dirname "$0")/.."
android_jar=$1
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools

res_dirs=()
packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  # androidx.test's AARs serve the tests alone
  case $name in monitor-*|espresso-idling-resource-*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt 1 does not read some newer forms of the libraries' resources: write them the old way
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i \
      -e 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' \
      -e 's#<dimen \(name="[^"]*"\)>\([-0-9.]*%\)</dimen>#<item type="dimen" format="fraction" \1>\2</item>#g'
    find "$dir/res" -path '*/res/values*' -prune -o -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    case $name in
      material-*) res_dirs=(-S "$dir/res" "${res_dirs[@]}") ;;
      appcompat-[0-9]*) appcompat=$dir/res ;;
      *) res_dirs+=(-S "$dir/res") ;;
    esac
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# the first -S wins: the app, then material, then appcompat, then the rest
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$android_jar" \
  -S src/main/res "${res_dirs[@]:0:2}" -S "$appcompat" "${res_dirs[@]:2}" -A src/main/assets \
  -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F $t/resources.ap_
# the app's own R.java stays in src/main/java with its numeric ids (pinned in res/values/public.xml)
rm -f $t/generated-sources/r/com/calbero/onlinenotepad/R.java

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.calbero.onlinenotepad
EOF
