#!/usr/bin/env bash
# Unpacks the androidx AARs (classes into target/classes, test-only ones into
# target/test-classes), then runs Debian's aapt once over the project's and the
# AARs' resources: R classes into target/generated-sources/r, target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
unpack() { # aar, classes dir
  local d=$t/aar/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
}
for a in $t/aars/*.aar; do unpack "$a" $t/classes; done
for a in $t/aars-test/*.aar; do [ -f "$t/aars/$(basename "$a")" ] || unpack "$a" $t/test-classes; done
pkgs=com.dorvorix.app.im:com.netease.nim.uikit
pkgs+=:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment
pkgs+=:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages $pkgs -J $t/generated-sources/r -F $t/resources.ap_
