#!/usr/bin/env bash
# Build step (run by the pom): unpacks the aar libraries given as arguments into target/, puts their
# classes into target/classes, and has Debian's aapt make the resource apk and every R class.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=() pkgs=()
for aar in "$@"; do
  dir=$PWD/target/aar/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd target/classes && jar xf "$j")
  done
  [ -d "$dir/res" ] && [ -s "$dir/R.txt" ] || continue
  # aapt v1 does not know these newer forms of the library resources: each is rewritten in target/
  rm -rf "$dir"/res/*-v3[0-9]*
  find "$dir/res" -name '*.xml' -exec perl -0pi -e '
    BEGIN { for (@ARGV) { open my $f, "<", $_; local $/; my $t = <$f>;
      $macro{$1} = $2 while $t =~ /<macro name="([^"]*)">([^<]*)<\/macro>/g } }
    s/\@macro\/(\w+)/$macro{$1}/g;
    s/<id name=/<item type="id" name=/g;
    s/<attr format="[^"]*" (name="android:)/<attr $1/g;
    s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout};
    s/<dimen name="([^"]*)">([\d.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
    s/\s*<macro name="[^"]*">[^<]*<\/macro>//g' {} +
  res+=(-S "$dir/res")
  pkgs+=("$(perl -ne 'print $1 if /package="([^"]*)"/' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
