#!/usr/bin/env bash
# Unpacks every AAR dependency into target/aar/<name>/ and puts its classes (and libs/*.jar) into target/classes.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d target/classes; fi
  done
done
