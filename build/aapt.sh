#!/usr/bin/env bash
# Makes R (app and every AAR with resources) and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
res=() pkgs=()
for d in target/aar/*/; do
  case "$d" in *androidx.core.core-1.3.2*) continue ;; esac   # androidx.core's res clash with support-compat's
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J target/generated-sources/r -F target/resources.ap_
