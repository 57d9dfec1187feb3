#!/usr/bin/env bash
# Compiles Kotlin (with kotlin-android-extensions) then Java: `main` (app + stubs) or `test` (tests + stubs/host).
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
T=$ROOT/target
what=${1:-main}
[ -n "${TEST_OUT:-}" ] || { mkdir -p $T; exec 9>$T/.compile.lock; flock 9; }
if [ ! -f $T/cp-main.txt ]; then echo "run 'mvn -q generate-sources' first" >&2; exit 1; fi
KC=$(ls $T/kotlinc/*.jar | tr '\n' ':')
PLUGIN=$(ls $T/kotlinc/kotlin-android-extensions-*.jar)
if [ "$what" = main ]; then
  bash build/resources.sh
  out=$T/classes.new
  cp="$(tr ':' '\n' < $T/cp-main.txt | grep -v '\.aar$' | paste -sd:):$T/aar-classes"
  srcs=(src/main/java $T/generated-sources/r)
  while IFS= read -r f; do srcs+=("$f"); done < <(find stubs -path stubs/host -prune -o \( -name '*.kt' -o -name '*.java' \) -print)
else
  out=${TEST_OUT:-$T/test-classes}
  cp="$(tr ':' '\n' < $T/cp-test.txt | grep -v '\.aar$' | grep -v test-parameter-injector | paste -sd:):$T/aar-classes:$T/classes"
  read -ra srcs <<< "${TEST_SRCS:-src/test/java stubs/host}"
  mkdir -p $out/com/android/tools
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.melmera.hfdsj\n' \
    "$ROOT/src/main/AndroidManifest.xml" "$T/res-apk/resources.ap_" "$ROOT/src/main/assets" > $out/com/android/tools/test_config.properties
  if [ -d src/test/resources ]; then cp -r src/test/resources/. $out/; fi
fi
[ "$what" = main ] && rm -rf $out
existing=(); for s in "${srcs[@]}"; do [ -e "$s" ] && existing+=("$s"); done
mkdir -p $out
java -Xmx2g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 11 \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -Xplugin="$PLUGIN" \
  -P plugin:org.jetbrains.kotlin.android:package=com.melmera.hfdsj \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$ROOT/src/main/res" \
  -cp "$cp" -d $out "${existing[@]}"
javas=$(find "${existing[@]}" -name '*.java')
if [ -n "$javas" ]; then
  rc=0; javac -nowarn -encoding UTF-8 -source 11 -target 11 -cp "$out:$cp" -d $out $javas > $T/javac.log 2>&1 || rc=$?
  grep -v '^warning: \[options\]\|^Note:\|^1 warning' $T/javac.log || true
  [ $rc = 0 ] || exit $rc
fi
if [ "$what" = main ]; then rm -rf $T/classes; mv $out $T/classes; fi
