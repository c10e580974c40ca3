#!/usr/bin/env bash
# Builds the asset databases from their SQL source (src/main/sql) into ASSETS_DIR.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
[ -d src/main/sql ] || exit 0
build() { mkdir -p "$(dirname "$2")"; rm -f "$2"; sqlite3 -bail "$2" < "$1"; }
if [ -f src/main/sql/amigoEmotion.sql ]; then
  for d in xxhdpi xhdpi hdpi; do build src/main/sql/amigoEmotion.sql "$out/DBdataReally/DBFile_$d/amigoEmotion.db"; done
fi
[ -f src/main/sql/emotionAPP.sql ] && build src/main/sql/emotionAPP.sql "$out/DBForPart/emotionAPP.db"
exit 0
