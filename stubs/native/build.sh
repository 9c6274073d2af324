#!/usr/bin/env bash
# Builds each stand-in library: stubs/native/<name>/*.c (with common/*.c) -> <out>/lib<name>.so
# Usage: build.sh <out dir> <java home>
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$1; jhome=$2
mkdir -p "$out"
for dir in "$here"/*/; do
  name=$(basename "$dir")
  case "$name" in include|common) continue ;; esac
  gcc -shared -fPIC -O2 -Wall -pthread -I"$jhome/include" -I"$jhome/include/linux" -I"$here/include" \
      -o "$out/lib$name.so" "$dir"*.c "$here"/common/*.c
done
